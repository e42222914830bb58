/*
 * Searches a view hierarchy for descendants that satisfy a ViewFilter. Each public lookup builds a
 * filter, by exact class name or by tag, and hands it to findViews with a limit. The limit is
 * either unbounded, or 1 for single-view lookups that return the first hit or null. findViews
 * walks the tree without recursion and never reports the root itself.
 */
package com.jalvavo.basemodule.util;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewFinder {
    public interface ViewFilter {
        boolean matches(View view);
    }

    public static List<View> findViewsByClass(ViewGroup viewGroup, final Class clsz) {
        return findViews(viewGroup, new ViewFilter() {
            @Override
            public boolean matches(View view) {
                // Compares class names exactly, so an instance of a subclass of clsz does not
                // match.
                return view.getClass().getName().equals(clsz.getName());
            }
        }, Integer.MAX_VALUE);
    }

    public static List<View> findViewsByTag(ViewGroup viewGroup, @NonNull final Object tag) {
        return findViews(viewGroup, new ViewFilter() {
            @Override
            public boolean matches(View view) {
                // equals is called on the argument, so views with a null tag simply fail to match.
                return tag.equals(view.getTag());
            }
        }, Integer.MAX_VALUE);
    }

    public static List<View> findViewsByTagKey(ViewGroup viewGroup, final int tagKey, @NonNull final Object tag) {
        return findViews(viewGroup, new ViewFilter() {
            @Override
            public boolean matches(View view) {
                return tag.equals(view.getTag(tagKey));
            }
        }, Integer.MAX_VALUE);
    }

    public static View findViewByClass(ViewGroup viewGroup, final Class clsz) {
        List<View> views = findViews(viewGroup, new ViewFilter() {
            @Override
            public boolean matches(View view) {
                return view.getClass().getName().equals(clsz.getName());
            }
        }, 1);

        return views != null && !views.isEmpty() ? views.get(0) : null;
    }

    public static View findViewByTag(ViewGroup viewGroup, final Object tag) {
        List<View> views = findViews(viewGroup, new ViewFilter() {
            @Override
            public boolean matches(View view) {
                return tag.equals(view.getTag());
            }
        }, 1);
        return views != null && !views.isEmpty() ? views.get(0) : null;
    }

    public static List<View> findViews(ViewGroup rootView, @NonNull ViewFilter viewFilter, @IntRange(from = 1, to = Integer.MAX_VALUE) int limit) {
        // A null root returns an empty list before limit is validated, so an invalid limit only
        // throws for a non-null root.
        if (rootView == null) {
            return new ArrayList<>(0);
        }

        if (limit < 1) {
            throw new IllegalStateException("limit must from 1 to Integer.MAX_VALUE");
        }
        List<View> result = new ArrayList<>();
        // The LinkedList is used as a stack via removeLast, giving a depth-first walk; children
        // are pushed in index order, so the last child group is expanded first. Leaf views are
        // tested while their parent is expanded, and groups only when popped. For root children [A
        // group, b leaf, C group], b is tested first, then C, then A.
        LinkedList<ViewGroup> viewGroups = new LinkedList<>();
        viewGroups.add(rootView);

        while (!viewGroups.isEmpty()) {
            if (result.size() >= limit) {
                // enough
                break;
            }

            ViewGroup parent = viewGroups.removeLast();
            if (parent != rootView/* filter root */ && viewFilter.matches(parent)) {
                result.add(parent);
            }

            if (result.size() >= limit) {
                // enough
                break;
            }

            for (int i = 0, count = parent.getChildCount(); i < count; i++) {
                View view = parent.getChildAt(i);
                if (view instanceof ViewGroup) {
                    viewGroups.add((ViewGroup) view);
                } else {
                    // The limit is rechecked after each possible add, so the walk stops as soon as
                    // limit results exist. The inner break only ends the for loop, and the check
                    // at the top of the while then ends the walk.
                    if (result.size() >= limit) {
                        // enough
                        break;
                    }
                    if (viewFilter.matches(view)) {
                        result.add(view);
                        if (result.size() >= limit) {
                            // enough
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
}
