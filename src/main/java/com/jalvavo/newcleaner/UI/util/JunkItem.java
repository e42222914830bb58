/*
 * Adapts the junk-scan result, a list of JunkGroup objects each holding JunkChild entries, into
 * flat row lists for an expandable list UI. buildItemLists splits the groups into system, memory
 * and app sets and fills one JunkItem list per set. The first element of each list is a header
 * item that wraps the set's groups, and the rest wrap single entries sorted by size, largest
 * first. Each item wraps either a group array or one entry, and every query method branches on
 * which one is present. The toggle methods call into the wrapped group and entry objects, so
 * selection state lives there and is shared by every item built from them.
 */
package com.jalvavo.newcleaner.UI.util;

import android.graphics.drawable.Drawable;

import com.jalvavo.basemodule.util.AppNameResolver;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.junk.engine.bean.JunkChild;
import com.jalvavo.newcleaner.junk.engine.bean.JunkGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Exactly one of groups and entry is set: a header row holds groups, and a child row holds entry.
 */
public class JunkItem {
	
	/**
	 * Kind values given to child rows; getCategory returns these for a child, while headers return
	 * the TYPE_ values below.
	 */
	public static final int KIND_SYS = 1;
	public static final int KIND_APP = 2;
	public static final int KIND_MEM = 3;

    public static final int TYPE_SYS_JUNK = 100;
    public static final int TYPE_APP_JUNK = 101;
    public static final int TYPE_MEM_JUNK = 102;

	/**
	 * Row view types returned by getViewType, so an adapter can pick a header or a child layout.
	 */
	public static final int VIEW_GROUP = 1;
	public static final int VIEW_CHILD = 2;

    private final JunkGroup[] groups;
    private final JunkChild entry;
	private final int kind;

	public boolean expanded;

    /**
     * Sum of all child sizes for a header, filled lazily by getSize.
     */
    private long cachedSize;

    public int getViewType() {
		if (groups == null) 
            return VIEW_CHILD;
        
		return VIEW_GROUP;
	}

    /**
     * A header is classed by its first group only, which for the system and memory headers is
     * their single group. A child returns its KIND_ value unchanged, e.g. 2 for an app entry, not
     * TYPE_APP_JUNK.
     */
    public int getCategory() {
        if (groups != null) {
            if (isSysGroup(groups[0]))
                return TYPE_SYS_JUNK;
            if (isMemGroup(groups[0]))
                return TYPE_MEM_JUNK;
            return TYPE_APP_JUNK;
        }
        return kind;
    }

    public long getSize() {
        if (groups != null) {
            // Zero means not yet summed, so the loop runs on the first call and again on any call
            // while the total is still zero. Once the total is nonzero it is returned without
            // rescanning the children.
            if (cachedSize == 0) {
                for (JunkGroup grp : groups) {
                    for (JunkChild c : grp.getChildren()) {
                        cachedSize += c.size;
                    }
                }
            }
            return cachedSize;
        }
        return entry.size;
    }

    /**
     * Headers have no icon. For an entry, the drawable from iconResId is tried first, and a null
     * result is turned into an exception. Both failure paths then fall through to loading the icon
     * of packageName, and null is returned if that also fails.
     */
    public Drawable getIcon() {
        try {
            if (groups != null) {
                return null;
            }
            // Try resolve drawable
            Drawable drawable = MyApplication.instance.getContext().getResources().getDrawable(entry.iconResId);
            if (drawable != null) {
                return drawable;
            }
            throw new IllegalStateException("");
        } catch (Exception e) {
            try {
                return AppNameResolver.loadIcon(MyApplication.instance.getContext(), entry.packageName);
            } catch (Exception e1) {
                return null;
            }
        }
    }

    /**
     * Headers get a localized label chosen by their first group's type; entries use their own
     * name.
     */
    public String getTitle() {
        if (groups != null) {
            if (isMemGroup(groups[0])) {
                return  MyApplication.instance.getContext().getResources().getString(R.string.junk_item_mem_junk);
            }
            if (isSysGroup(groups[0])) {
                return  MyApplication.instance.getContext().getResources().getString(R.string.junk_item_sys_junk);
            }
            return  MyApplication.instance.getContext().getResources().getString(R.string.junk_item_app_junk);
        } else {
            return entry.getName();
        }
    }

    /**
     * Every header expands, and so does any app or memory entry; only system entries are leaves.
     */
    public boolean isExpandable() {
        return (groups != null || kind != KIND_SYS);
    }

    public boolean hasAnyWarning() {
        if (groups == null) return false;
        for (JunkGroup grp : groups) {
            if (grp.warning)
                return true;
        }
        return false;
    }

    /**
     * Checks the groups' own selected flags, not their children's; a child row always answers
     * false.
     */
    public boolean isAllChildrenSelected() {
        if (groups == null) return false;
        for (JunkGroup grp : groups) {
            if (!grp.selected)
                return false;
        }
        return true;
    }

    /** A header some of whose entries are selected, but not all. */
    public boolean isPartlyChecked() {
        // Unlike isAllChildrenSelected, this scans the entries' flags, so a header whose groups
        // are not all selected reports false when none of its entries is selected.
        if (groups == null || isAllChildrenSelected()) return false;
        for (JunkGroup grp : groups) {
            for (JunkChild c : grp.getChildren()) {
                if (c.selected)
                    return true;
            }
        }
        return false;
    }

    /** System entries are cleaned with their group, so only app and memory entries have a check box. */
    public boolean isCheckable() {
        return entry != null && kind != KIND_SYS;
    }

    public boolean isSelected() {
        if(entry==null){
            return false;
        }
        return entry.selected;
    }

    public void toggleChildren() {
        if (groups == null)
            return;

        // If every group is selected, all get deselected; otherwise all get selected. Only groups
        // whose flag differs are toggled: with flags true, false the target is true and just the
        // second group is toggled.
        boolean changeTo = !isAllChildrenSelected();
        for (JunkGroup grp : groups) {
            if (changeTo != grp.selected) {
                grp.toggleSelected();
            }
        }
    }

    /**
     * Only child rows carry a selection to flip; headers are ignored.
     */
    public void toggleSelection() {
        if (entry == null)
            return;

        entry.toggleSelected();
    }

    /**
     * For subclasses: neither groups nor entry is set and kind is -1, so such an item reports
     * VIEW_CHILD and is neither checkable nor selected.
     */
    protected JunkItem() {
        groups = null;
        entry = null;
        this.kind = -1;
    }

    private JunkItem(JunkGroup[] groups, JunkChild entry, int kind) {
        // Enforces the one-of rule and a non-empty group array, since header methods read
        // groups[0].
        if (groups == null && entry == null || groups != null && entry != null) {
            throw new IllegalStateException("");
        }
        if (groups != null && groups.length == 0) {
            throw new IllegalStateException("");
        }
        this.groups = groups;
        this.entry = entry;
        this.kind = kind;
	}

    /**
     * Group types 4 and 5 select the system and memory sets; every other type counts as app junk.
     */
    private static boolean isSysGroup(JunkGroup grp) {
        return grp.type == 4;
    }

    private static boolean isMemGroup(JunkGroup grp) {
        return grp.type == 5;
    }

    // Adapt given groups to JunkItem lists
    public static JunkItemLists buildItemLists(List<JunkGroup> groups) {
        // Only the first system group and the first memory group are used, and later groups of
        // those types are skipped. sysItems or memItems stays null when no such group exists.
        final JunkItemLists iLists = new JunkItemLists();
        for (JunkGroup grp : groups) {
            if (isSysGroup(grp)) {
                fillSysItems(grp, iLists);
                break;
            }
        }
        for (JunkGroup grp : groups) {
            if (isMemGroup(grp)) {
                fillMemItems(grp, iLists);
                break;
            }
        }

        // All remaining groups share one app header. This list must be non-empty, because
        // fillAppItems always builds that header and the constructor rejects an empty array.
        List<JunkGroup> tmpAppGroupList = new LinkedList<JunkGroup>();
        for (JunkGroup grp : groups) {
            if (!isMemGroup(grp) && !isSysGroup(grp)) {
                tmpAppGroupList.add(grp);
            }
        }
        fillAppItems(tmpAppGroupList, iLists);
        return iLists;
    }
    // Adapt System junks to JunkItem list
    private static void fillSysItems(JunkGroup grp, JunkItemLists iLists) {
        iLists.sysItems = new LinkedList<JunkItem>();
        for (JunkChild e : grp.getChildren()) {
            iLists.sysItems.add(new JunkItem(null, e, KIND_SYS));
        }
        // Sorts entries by size, largest first, before the header goes in at index 0, so the
        // header stays on top; sizes 5, 20, 10 give header, 20, 10, 5.
        Collections.sort(iLists.sysItems, new Comparator<JunkItem>() {
            @Override
            public int compare(JunkItem lhs, JunkItem rhs) {
                return (lhs.getSize() > rhs.getSize() ? -1 : (lhs.getSize() == rhs.getSize() ? 0 : 1));
            }
        });
        iLists.sysItems.add(0, new JunkItem(new JunkGroup[]{grp}, null, KIND_SYS));
    }
    // Adapt Memory junks to JunkItem list
    private static void fillMemItems(JunkGroup grp, JunkItemLists iLists) {
        iLists.memItems = new LinkedList<JunkItem>();
        for (JunkChild junkChild : grp.getChildren()) {
            iLists.memItems.add(new JunkItem(null, junkChild, KIND_MEM));
        }
        // Same descending order and header-first layout as the system list.
        Collections.sort(iLists.memItems, new Comparator<JunkItem>() {
            @Override
            public int compare(JunkItem lhs, JunkItem rhs) {
                return (lhs.getSize() > rhs.getSize() ? -1 : (lhs.getSize() == rhs.getSize() ? 0 : 1));
            }
        });
        iLists.memItems.add(0, new JunkItem(new JunkGroup[]{grp}, null, KIND_MEM));
    }
    // Adapt Application junks to JunkItem list
    private static void fillAppItems(List<JunkGroup> groups, JunkItemLists iLists) {
        iLists.appItems = new LinkedList<JunkItem>();
        for (JunkGroup grp : groups) {
            for (JunkChild e : grp.getChildren()) {
                iLists.appItems.add(new JunkItem(null, e, KIND_APP));
            }
        }
        Collections.sort(iLists.appItems, new Comparator<JunkItem>() {
            @Override
            public int compare(JunkItem lhs, JunkItem rhs) {
                return (lhs.getSize() > rhs.getSize() ? -1 : (lhs.getSize() == rhs.getSize() ? 0 : 1));
            }
        });
        // The app header wraps every app group, so its getSize totals the entries of all of them.
        iLists.appItems.add(0, new JunkItem(groups.toArray(new JunkGroup[groups.size()]), null, KIND_APP));
    }

    /**
     * Result holder; a field stays null when its set was not built.
     */
    public static class JunkItemLists {
        public List<JunkItem> sysItems;
        public List<JunkItem> appItems;
        public List<JunkItem> memItems;
    }
	
}
