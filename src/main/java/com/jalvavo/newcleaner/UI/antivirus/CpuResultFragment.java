/*
 * Shows the result of a CPU check: the temperature and a checkable list of JunkItems, with a clean
 * button that is enabled only while something is selected. A click plays the exit animation and
 * replaces this screen with a CommonProcessingFragment, whose ProcessingUi runs cooling through an
 * activity-scoped CPUCoolingViewModel. When the view model reports, that UI saves boost history
 * and opens the cooler result screen. setData must be called before onActivityCreated, which
 * otherwise returns early and leaves the screen hidden. The selected items and their summed size
 * travel from startClean into showProcessing and on to the history record and the result screen.
 */
package com.jalvavo.newcleaner.UI.antivirus;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvavo.basemodule.util.AppModeSwitch;
import com.jalvavo.basemodule.util.ResultCallback;
import com.jalvavo.basemodule.util.UiUtils;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.adapter.CpuCheckAdapter;
import com.jalvavo.newcleaner.UI.font.FontProvider;
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager;
import com.jalvavo.newcleaner.UI.util.ResultAnimator;
import com.jalvavo.newcleaner.ViewMode.CPUCoolingViewModel;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;
import com.jalvavo.newcleaner.boost.BoostHistory;
import com.jalvavo.newcleaner.boost.JunkItem;
import com.jalvavo.newcleaner.boost.ProcessCondition;
import com.jalvavo.newcleaner.cpu.CheckState;
import com.jalvavo.newcleaner.cpu.CpuDataUtils;
import com.jalvavo.newcleaner.notification.NotificationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CpuResultFragment extends BaseFragment {
    private View          rootView;
    private TextView      tempText;
    private RecyclerView  recyclerView;
    private Button        cleanButton;
    private View          topLayout, descText;
    private ResultAnimator animHelper;

    /**
     * The list from setData is reordered in place and passed to the adapter. Each item's
     * checkState is read as a CheckState to find the selection.
     */
    private List<JunkItem> items;
    /**
     * Holds the temperature reading. Values below 1 are replaced by CpuDataUtils.getTemperature(),
     * and the value is shown after conversion in tempText.
     */
    private int            sortMode;
    /**
     * Records when the page finished setting up in onActivityCreated, for the click guard on the
     * clean button.
     */
    private long           lastClickTime;
    private int            topHeight;

    public void setData(List<JunkItem> items, int sortMode) {
        this.items = items;
        this.sortMode = sortMode;
        if (this.sortMode < 1) {
            this.sortMode = CpuDataUtils.getTemperature();
        }
        sortAndGroup();
    }

    // Sorts by size descending, then moves unchecked items to the end
    private void sortAndGroup() {
        // Sorts by memorySize with the largest first, so sizes 5, 20 and 10 become 20, 10, 5.
        if (items == null || items.isEmpty()) return;
        Collections.sort(items, new Comparator<JunkItem>() {
            @Override
            public int compare(JunkItem o1, JunkItem o2) {
                return compareItems(o1, o2);
            }

            int compareItems(JunkItem item0, JunkItem item1) {
                if (item0.memorySize > item1.memorySize)
                    return -1;
                else if (item0.memorySize < item1.memorySize)
                    return 1;
                return 0;
            }
        });
        // Unchecked items are removed and appended again in their sorted order. Checked A(20),
        // unchecked B(10) and checked C(5) therefore end up as A, C, B.
        List<JunkItem> list2 = new ArrayList<>();
        for (JunkItem i : items) {
            if (!((CheckState) i.checkState).checked) {
                list2.add(i);
            }
        }
        items.removeAll(list2);
        items.addAll(list2);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cpu_result, container, false);
        tempText = (TextView) rootView.findViewById(team.ultraapp.cleaner.booster.master.R.id.tv_temp);

        recyclerView = (RecyclerView) rootView.findViewById(team.ultraapp.cleaner.booster.master.R.id.recyclerView);
        cleanButton = (Button) rootView.findViewById(R.id.button);

        topLayout = rootView.findViewById(team.ultraapp.cleaner.booster.master.R.id.layout_top);
        descText = rootView.findViewById(team.ultraapp.cleaner.booster.master.R.id.tv_desc);
        adjustTopHeight();
        return rootView;
    }

    private void adjustTopHeight() {
        // The top area takes 180/590 of the screen height. On a 1920 px screen this is 1920 / 590
        // * 180 ≈ 585 px.
        topHeight = (int) (AppModeSwitch.getScreenHeight(getActivity()) / 590f * 180);
        topLayout.getLayoutParams().height = topHeight;
    }

    /**
     * Created lazily once. It needs the views from onCreateView, so it must not be called before
     * them.
     */
    public ResultAnimator getAnimHelper() {
        if (animHelper == null) {
            animHelper = ResultAnimator.create(getActivity(), (ViewGroup) topLayout, tempText, descText, recyclerView, (ViewGroup) cleanButton.getParent());
        }
        return animHelper;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every animated part starts hidden so that playEnter in onActivityCreated can reveal
        // them.
        getAnimHelper().hideAll();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        // Returns early, leaving the page hidden, unless setData has supplied items and a nonzero
        // temperature.
        if (activity == null || sortMode == 0 || items == null) return;
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21)
            activity.getWindow().setStatusBarColor(ResultAnimator.getScanVirusColor());

        tempText.setTypeface(FontProvider.Companion.getTypeface());
        tempText.setText(String.valueOf(CpuDataUtils.convertTemperature(sortMode)));
        tempText.append(UiUtils.createSizedText(CpuDataUtils.getTemperatureUnit(), 17));


        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.addItemDecoration(ResultAnimator.createFillDecoration());
        // The adapter gets the top height minus 58 dp. With a top of 585 px at density 3, that is
        // 585 - 174 = 411 px.
        int paddingHeight = (int) (topHeight - UiUtils.dpToPx(getResources(), 58f));
        final CpuCheckAdapter adapter = new CpuCheckAdapter(activity, items, paddingHeight);

        recyclerView.setAdapter(adapter);

        // The adapter reports a count through this callback. The button is enabled only while that
        // count is above zero.
        adapter.selectionListener = new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer param) {
                if (isActivityFinished() || cleanButton == null)
                    return;
                cleanButton.setEnabled(param > 0);
            }
        };

        ResultAnimator.bindScrollParallax(recyclerView, topLayout);

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks within one second after the page was shown
                long interval = System.currentTimeMillis() - lastClickTime;
                // A negative interval, such as after the clock moves backwards, is also accepted.
                // A click 600 ms after the page appears is ignored, while one at 1200 ms starts
                // cleaning.
                boolean clickInValidTime = (interval < 0 || interval > 1000);
                if (clickInValidTime) {
                    startClean();
                }
            }
        });

        getAnimHelper().playEnter(null);
        // The timestamp is taken once setup is done, so the one-second guard starts here and is
        // never refreshed by clicks.
        lastClickTime = System.currentTimeMillis();

        clearNotifications();
    }

    private void clearNotifications() {
        // Stores the value 3001 through setNotifyCpu and then re-sends the ongoing notification.
        LockPreferences.getInstance(MyApplication.Companion.getContext()).setNotifyCpu(3001);
        NotificationController.Companion.sendOngoingNotify(MyApplication.Companion.getContext());
    }

    private void startClean() {
        // Nothing happens when no item is checked, which can occur despite the button's enabled
        // state.
        final List<JunkItem> selected = getSelectedItems();
        if (selected == null || selected.isEmpty()) return;
        if (rootView != null) rootView.findViewById(team.ultraapp.cleaner.booster.master.R.id.shadow).setVisibility(View.GONE);
        // The summed size is captured now and carried into the processing screen and the final
        // result.
        final int count = CpuDataUtils.sumSizes(selected);
        // The processing screen is shown only after the exit animation ends.
        getAnimHelper().playExit(new Runnable() {
            @Override
            public void run() {
                showProcessing(getActivity(), selected, count);
            }
        });
    }

    private int countSelected() {
        if (items == null || items.isEmpty()) return 0;
        int count = 0;
        for (JunkItem item : items) {
            if (((CheckState) item.checkState).checked)
                ++count;
        }
        return count;
    }

    private List<JunkItem> getSelectedItems() {
        // The checked count pre-sizes the list and lets the method return an empty list early when
        // nothing is checked.
        int size = countSelected();
        List<JunkItem> list = new ArrayList<>(size);
        if (size == 0) return list;
        for (JunkItem item : items) {
            if (((CheckState) item.checkState).checked) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Captures only the activity, the selected items and their size, never this fragment, because
     * this fragment is replaced by the processing screen.
     */
    private static void showProcessing(final FragmentActivity activity, final List<JunkItem> selectedItems, final int selectSize) {
        if (activity == null || activity.isFinishing()) return;
        CommonProcessingFragment.ProcessingUi ui = new CommonProcessingFragment.ProcessingUi() {
            @Override
            public void onReady(final Fragment fragment, CommonProcessingFragment.ProcessingViews ui) {
                if (activity.isFinishing()) return;

                setupProcessing(R.drawable.ic_cpucooler, ResultAnimator.getScanVirusColor(), activity.getResources().getString(R.string.cpu_cooling_down_), "");
                // Blends the background from the scan color to the home circle color over 3000 ms
                // while cooling runs.
                animateBackground(null, ResultAnimator.getScanVirusColor(), ResultAnimator.getHomeCircleColor(), 3000);
                ResultAnimator.startRotation(fragment, ui.iconView);

                // The view model is scoped to the activity, so it outlives the processing fragment
                // and can hold values from a previous run.
                final CPUCoolingViewModel cleanViewModel = ViewModelProviders.of(activity).get(CPUCoolingViewModel.class);
                // Values held from an earlier run are delivered while observing and are ignored.
                final boolean[] armed = new boolean[1];

                // Saves one boost-history record with type 2 from the selected items and their
                // size, then detaches so later values are ignored.
                cleanViewModel.doneLiveData.observe(activity, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String param) {
                        if (!armed[0] || activity.isFinishing()) return;
                        cleanViewModel.doneLiveData.removeObserver(this);
                        BoostHistory.saveBoostInfo(BoostHistory.BoostRecorderHelper.fromListWithType(selectedItems, selectSize), 2);
                    }
                });

                // Receives the temperature once cooling finishes, detaches, then signals
                // doneLiveData and shows the converted temperature with its unit as the big text.
                // After the fade, the cooler result screen opens with the selected size.
                cleanViewModel.stateLiveData.observe(activity, new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer temp) {
                        if (!armed[0] || activity.isFinishing() || temp == null) return;
                        cleanViewModel.stateLiveData.removeObserver(this);
                        // postValue delivers on the main thread later, so the history observer
                        // runs after this callback has returned.
                        cleanViewModel.doneLiveData.postValue("");
                        showResult(new Runnable() {
                            @Override
                            public void run() {
                                CpuCoolerFragment.Actions.showResult(activity, true, true, selectSize);
                            }
                        }, CpuDataUtils.convertTemperature(temp) + CpuDataUtils.getTemperatureUnit(), new ProcessCondition() {
                            @Override
                            public boolean isSatisfied() {
                                return !activity.isFinishing();
                            }
                        });
                    }
                });

                // The flag is set only after both observers are registered and before cooling
                // starts, so only values produced by this run are handled.
                armed[0] = true;
                // The condition passed to the view model reports whether the activity is still
                // running.
                cleanViewModel.startCooling(selectedItems, new ProcessCondition() {
                    @Override
                    public boolean isSatisfied() {
                        satisfied = !activity.isFinishing();
                        return satisfied;
                    }
                });
            }
        };
        CommonProcessingFragment fragment = CommonProcessingFragment.newInstance(ui);
        // The processing fragment is shown through ActivityFragmentManager, and its onReady above
        // drives the whole cooling sequence.
        ActivityFragmentManager.getInstance().showFragment(activity, fragment);
    }
}
