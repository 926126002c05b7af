/*
 * Breadcrumb bar. It keeps an ordered list of navigation nodes and rebuilds a row of text items,
 * with arrows between them, in a horizontal scroll view whenever the list changes. The last item
 * is bold, and the bar scrolls to its right end. Tapping an item other than the first or last cuts
 * the list back to that item. Any tap except one on the last item reports the node and its index
 * to the listener.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {

    /**
     * Ordered trail; each position matches the integer tag on the text view built for it.
     */
    private List<NavigationNode> navigationNodes;
    private HorizontalScrollView scrollView;
    private LinearLayout nodesHolder;

    private NavigationViewListener listener;

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigationView(Context context) {
        super(context);
        init(context);
    }

    /**
     * All three constructors end here, so the list and both child views exist before any node is
     * added.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.navigation_view, this);
        navigationNodes = new ArrayList<NavigationView.NavigationNode>();
        nodesHolder = (LinearLayout) findViewById(R.id.nodesHolder);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
    }

    /**
     * Replaces the whole trail with exactly these two nodes, whatever their root flags.
     */
    public void addNavigationNode(NavigationNode firstNode, NavigationNode secondNode) {
        navigationNodes.clear();
        navigationNodes.add(firstNode);
        navigationNodes.add(secondNode);
        addNodesToView();
    }

    public void addNavigationNode(NavigationNode node) {
        // A root node starts a new trail; any other node is appended, and duplicates are kept.
        if (node.isRootNode()) {
            navigationNodes.clear();
        }
        navigationNodes.add(node);
        addNodesToView();
    }

    private void addNodesToView() {
        // Each change rebuilds every child from the list rather than patching the row.
        nodesHolder.removeAllViews();

        for (int i = 0; i < navigationNodes.size(); i++) {
            NavigationNode node = navigationNodes.get(i);
            // An arrow precedes every non-root node, so [root, A, B] shows root › A › B; a
            // non-root first node also gets a leading arrow.
            if (!node.isRootNode()) {
                View arrow = LayoutInflater.from(getContext()).inflate(
                        R.layout.navigation_arrow, null);
                nodesHolder.addView(arrow);
            }

            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(
                    R.layout.navigation_item, null);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);

            view.setText(node.getNodeName());

            // Bolds only the last node, the current location.
            if (i == navigationNodes.size() - 1) {
                view.setTypeface(null, Typeface.BOLD);
            }

            // Stores the list index that onClick reads back.
            view.setTag(i);
            view.setOnClickListener(new NodeClickListener());

            nodesHolder.addView(view);
        }

        // The scroll is posted with a 300 ms delay, so it runs later on the UI thread, after the
        // new children have been added.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(FOCUS_RIGHT);
            }
        }, 300);
    }

    /**
     * Keeps nodes 0 to lastIndex inclusive; with four nodes and lastIndex 1, two remain.
     */
    private void addRemainingNodes(int lastIndex) {
        List<NavigationNode> tmp = new ArrayList<NavigationView.NavigationNode>();
        for (int i = 0; i <= lastIndex; i++) {
            tmp.add(navigationNodes.get(i));
        }

        navigationNodes.clear();
        navigationNodes.addAll(tmp);
        addNodesToView();
    }

    private class NodeClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads the index stored as the tag in addNodesToView.
            int index = Integer.valueOf(v.getTag().toString());

            // Tapping the current, last node does nothing.
            if (index == (navigationNodes.size() - 1)) {
                return;
            }

            // Index 0 keeps the whole trail and still notifies the listener; any other earlier
            // index truncates first.
            if (index != 0) {
                addRemainingNodes(index);
            }

            if (listener != null) {
                // Truncation keeps positions 0 to index, so this is the same node that was tapped.
                listener.onNavigationNodeSelected(navigationNodes.get(index), index);
            }
        }
    }

    public void setListener(NavigationViewListener listener) {
        this.listener = listener;
    }

    public interface NavigationViewListener {
        public void onNavigationNodeSelected(NavigationNode node, int index);
    }

    /**
     * Holds a display name, an optional URL and a root flag that defaults to false; the outer
     * class reads its private getters.
     */
    public static class NavigationNode {

        private boolean rootNode;
        private String nodeName;
        private String url;

        public NavigationNode(String nodeName) {
            this.nodeName = nodeName;
        }

        public NavigationNode(String nodeName, boolean rootNode) {
            this.nodeName = nodeName;
            this.rootNode = rootNode;
        }

        public NavigationNode(String nodeName, String url) {
            this.nodeName = nodeName;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        private String getNodeName() {
            return nodeName;
        }

        public void setRootNode(boolean rootNode) {
            this.rootNode = rootNode;
        }

        private boolean isRootNode() {
            return rootNode;
        }

    }
}
