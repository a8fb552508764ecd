/*
 * Extends ExpandableListView so that groups open and close with a height animation instead of
 * appearing at once. setAdapter accepts only an AnimatedExpandableListAdapter and binds that
 * adapter back to the list. The two animated methods mark the group's GroupInfo as animating.
 * While that flag is set, the adapter reports a shortened child count and serves one
 * ExpandedChildView placeholder, which draws the real child views itself and is resized by
 * ExpandCollapseAnimation. When the animation ends, the adapter clears the flag and refreshes. For
 * a collapse it also collapses the group, and in both cases it notifies any OnAnimationListener.
 */
package com.pelrirex.mansinthe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * setAdapter must be called with an AnimatedExpandableListAdapter before either animated method,
 * because both read the adapter field.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    // 定义动画监听接口
    public interface OnAnimationListener {
        /**
         * 监听group列表展开。
         */
        void onGroupExpanded(int position);

        /**
         * 监听group列表收缩
         */
        void onGroupCollapsed(int position);

    }

    /**
     * Holds the same object the base class received; it stays null until setAdapter runs.
     */
    private AnimatedExpandableListAdapter adapter;

    private static final String tag = AnimatedExpandableListAdapter.class.getSimpleName();
    private OnAnimationListener animationListener;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The base list gets the adapter before the type check. Any other adapter type then raises
        // ClassCastException, and a null adapter fails inside adapter.toString().
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
        } else {
            throw new ClassCastException(adapter.toString()
                    + " must implement AnimatedExpandableListAdapter");
        }
        // 为adapter绑定当前列表
        this.adapter.attach(this);
    }

    private void log(String str) {
    }

    @SuppressLint("NewApi")
    public boolean expandGroupWithAnimation(int groupPos) {
        // isExpanded is true only for the last group. On API 14 or newer that group uses the
        // platform's own animated expandGroup instead of the placeholder animation.
        boolean isExpanded = groupPos == adapter.getGroupCount() - 1;
        // anim for group of final position at api level 14
        if (isExpanded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return expandGroup(groupPos, true);
        } else {
            int groupFlatPosition = getFlatListPosition(getPackedPositionForGroup(groupPos));
            log("groupPos = " + groupPos + "groupFlatPos = " + groupFlatPosition);
            if (groupFlatPosition != -1) {
                // Turns the flat position into an index among the rows on screen; for example,
                // flat position 12 with first visible position 10 gives child 2.
                int childIndex = groupFlatPosition - getFirstVisiblePosition();
                log("childIndex = " + childIndex + "getChildCount() = " + getChildCount());
                if (childIndex >= 0 && childIndex < getChildCount()) {
                    View view = getChildAt(childIndex);
                    log("v.getBottom() = " + view.getBottom()
                            + "getBottom() = " + getBottom());
                    // If the header row reaches the list's bottom edge, its children would open
                    // off screen. The group then expands without animation, and savedHeight is
                    // reset to -1 so a later collapse measures afresh.
                    if (view.getBottom() >= getBottom()) {
                        adapter.resetGroupHeight(groupPos);
                        return expandGroup(groupPos);
                    }
                }
            }
            // Placeholder index 0 puts every child of the group inside one placeholder row, so
            // getChildrenCount reports 1 until the animation ends.
            adapter.startExpandAnimation(groupPos, 0);
            return expandGroup(groupPos);
        }
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        // The group collapses without animation when its header is at or below the bottom edge or
        // is scrolled out of view. The animation runs when the header is visible above the bottom,
        // or when no flat position was found.
        if (groupFlatPos != -1) {
            int childIndex = groupFlatPos - getFirstVisiblePosition();
            if (childIndex >= 0 && childIndex < getChildCount()) {
                View view = getChildAt(childIndex);
                if (view.getBottom() >= getBottom()) {
                    return collapseGroup(groupPos);
                }
            } else {
                return collapseGroup(groupPos);
            }
        }
        // 计算子视图 
        long packedPos = getExpandableListPosition(getFirstVisiblePosition());
        // If the first visible row is a child of this group, the placeholder starts at that child.
        // For example, if child 3 is at the top, children 0 to 2 become zero-height rows and the
        // placeholder draws children 3 onward, so the visible part does not jump.
        int childPos = getPackedPositionChild(packedPos);
        int groupPosition = getPackedPositionGroup(packedPos);
        if (childPos == -1 || groupPosition != groupPos){
            childPos = 0;
        }
        // notifyDataSetChanged must follow so the list rebuilds its rows through the placeholder
        // path.
        adapter.startCollapseAnimation(groupPos, childPos);
        // notify the expandableListView 
        adapter.notifyDataSetChanged();
        // The group itself is collapsed only in the animation's end handler, so this normally
        // still returns true here.
        return isGroupExpanded(groupPos);
    }

    private int getAnimationDuration() {
        // This single duration, in milliseconds, is used by both the expand and the collapse
        // animations.
        return 300;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        // The listener field belongs to this list, so each instance keeps its own listener.
        this.animationListener = listener;
    }

    /**
     * Subclasses supply getRealChildView and getRealChildrenCount. The final getChildView and
     * getChildrenCount overrides switch between those real rows and the animation placeholder.
     */
    public static abstract class AnimatedExpandableListAdapter extends
            BaseExpandableListAdapter {

        /**
         * Set by attach from setAdapter. getChildView reads the duration and the listener through
         * it, so animated rows need an attached adapter.
         */
        private AnimatedExpandableListView listView;

        /**
         * Per-group animation state keyed by group position. Entries are created on demand and no
         * entry is removed here.
         */
        private SparseArray<GroupInfo> groupInfos = new SparseArray<GroupInfo>();

        private void attach(AnimatedExpandableListView listView) {
            this.listView = listView;
        }

        public abstract View getRealChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Must stay in the range 0 to getRealChildTypeCount() - 1, because getChildType shifts it
         * up by one.
         */
        public int getRealChildType(int groupPosition, int childPosition) {
            return 0;
        };

        public int getRealChildTypeCount() {
            return 1;
        }

        /**
         * Lazily creates default state (not animating, savedHeight -1), so callers never receive
         * null.
         */
        private GroupInfo getGroupInfo(int groupPosition) {
            GroupInfo info = groupInfos.get(groupPosition);
            log("getGroupInfo info = " + info + " groupPosition = " + groupPosition);
            if (info == null) {
                info = new GroupInfo();
                groupInfos.put(groupPosition, info);
            }
            return info;
        }

        /**
         * A savedHeight of -1 makes the next collapse start from the freshly measured height.
         */
        public void resetGroupHeight(int groupPosition) {
            getGroupInfo(groupPosition).savedHeight = -1;
        }

        private void startExpandAnimation(int groupPosition, int placeholderIndex) {
            log("startExpandAnimation = " + groupPosition);
            GroupInfo groupInfo = getGroupInfo(groupPosition);
            groupInfo.animating = true;
            // The height field stores the child index where the placeholder sits, not a pixel
            // value.
            groupInfo.height = placeholderIndex;
            groupInfo.expanding = true;
        }

        private void startCollapseAnimation(int groupPosition, int placeholderIndex) {
            log("startCollapseAnimation = " + groupPosition);
            GroupInfo groupInfo = getGroupInfo(groupPosition);
            groupInfo.animating = true;
            groupInfo.height = placeholderIndex;
            groupInfo.expanding = false;
        }

        /**
         * Only clears the flag. The end handlers call notifyDataSetChanged afterwards so real rows
         * replace the placeholder.
         */
        private void stopAnimation(int groupPosition) {
            log("stopAnimation = " + groupPosition);
            GroupInfo groupInfo = getGroupInfo(groupPosition);
            groupInfo.animating = false;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            GroupInfo groupInfo = getGroupInfo(groupPosition);
            if (groupInfo.animating) {
                return 0;
            }
            return getRealChildType(groupPosition, childPosition) + 1;
        }

        @Override
        public final int getChildTypeCount() {
            // One extra type for the placeholder row on top of the subclass's types.
            return getRealChildTypeCount() + 1;
        }

        /**
         * Fallback for real child views that have no layout params: full width and wrap-content
         * height.
         */
        protected ViewGroup.LayoutParams createLayoutParams() {
            return new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }

        private void log(String str) {
        }
        
        @Override
        public final View getChildView(final int groupPosition,
                final int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            final GroupInfo groupInfo = getGroupInfo(groupPosition);
            log("info= " + groupInfo.expanding + " info.animating = " + groupInfo.animating + " groupPosition = " + groupPosition);
            if (groupInfo.animating) {
                // A recycled view is reused only if it is already a placeholder. A new one starts
                // at height 0, and the animation grows it from there.
                if (!(convertView instanceof ExpandedChildView)) {
                    convertView = new ExpandedChildView(parent.getContext());
                    convertView
                            .setLayoutParams(new AbsListView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 0));
                }

                // Only the row at or after the placeholder index builds the placeholder. Earlier
                // rows are flattened to height 0 further down.
                if (childPosition >= groupInfo.height) {
                    final ExpandableListView parentList = (ExpandableListView) parent;
                    final ExpandedChildView expandedChildView = (ExpandedChildView) convertView;
                    // Placeholders are recycled, so children left from an earlier pass are dropped
                    // before new ones are measured.
                    expandedChildView.clearChildViews();
                    expandedChildView.setDivider(parentList.getDivider(),
                            parent.getMeasuredWidth(),
                            parentList.getDividerHeight());
                    int width = parent.getWidth();
                    // Children are measured at the list's exact width. Their height is left
                    // unbounded unless their layout params give a fixed positive height.
                    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.EXACTLY);
                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED);

                    int height = 0;
                    int parentHeight = parent.getHeight();
                    int childCount = getRealChildrenCount(groupPosition);

                    for (int i = groupInfo.height; i < childCount; i++) {
                        View child = getRealChildView(groupPosition, i,
                                i == childCount - 1, null, parent);
                        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) child.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = (android.widget.AbsListView.LayoutParams) createLayoutParams();
                            child.setLayoutParams(layoutParams);
                        }
                        int h = layoutParams.height;
                        // Only a positive fixed height is measured exactly. MATCH_PARENT and
                        // WRAP_CONTENT are negative constants and fall to the unbounded spec.
                        if (h > 0) {
                            child.measure(widthMeasureSpec,
                                    MeasureSpec.makeMeasureSpec(h,
                                            MeasureSpec.EXACTLY));
                        } else {
                            child.measure(widthMeasureSpec, heightMeasureSpec);
                        }
                        height += child.getMeasuredHeight();

                        // Measuring stops once the total reaches the list's height, and the rest
                        // is estimated from the average. For example, with 10 children from index
                        // 0, a total of 400 at i = 3 against a list height of 380 adds 400 / 4 * 6
                        // = 600, giving 1000.
                        if (height < parentHeight) {
                            expandedChildView.addChildView(child);
                        } else {
                            expandedChildView.addChildView(child);
                            height += (height / (i + 1))
                                    * (childCount - i - 1);
                            break;
                        }
                    }
                    // The tag records the running state: null or 0 means idle, 1 means expanding
                    // and 2 means collapsing. Layout passes during the animation call getChildView
                    // again, and this check keeps the running animation from restarting.
                    Object object = expandedChildView.getTag();
                    int transitionState = 0;
                    if (object != null) {
                        transitionState = (Integer) object;
                    }
                    log("info.expanding = " + groupInfo.expanding + " state = " + transitionState + " groupPosition = " + groupPosition);
                    // Expansion grows the placeholder from 0 to the estimated full height of the
                    // children.
                    if (groupInfo.expanding && transitionState != 1) {
                        Animation anim = new ExpandCollapseAnimation(
                                expandedChildView, 0, height, groupInfo);
                        anim.setDuration(this.listView.getAnimationDuration());
                        anim.setAnimationListener(new Animation.AnimationListener() {    
                            
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clearing the flag and refreshing swaps the placeholder for the
                                // real child rows before the listener is told.
                                stopAnimation(groupPosition);
                                notifyDataSetChanged();
                                expandedChildView.setTag(0);
                                if (listView.animationListener != null) {
                                    listView.animationListener.onGroupExpanded(groupPosition);
                                }
                            }
                        });
                        expandedChildView.startAnimation(anim);
                        expandedChildView.setTag(1);
                    } else if (!groupInfo.expanding && transitionState != 2) {
                        // If an expansion was interrupted, savedHeight holds its last frame
                        // height, so the collapse starts from the current size instead of the full
                        // measured height.
                        if (groupInfo.savedHeight == -1) {
                            groupInfo.savedHeight = height;
                        }
                        Animation anim = new ExpandCollapseAnimation(
                                expandedChildView, groupInfo.savedHeight, 0,
                                groupInfo);
                        anim.setDuration(this.listView.getAnimationDuration());
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                stopAnimation(groupPosition);
                                // The group is really collapsed only here, after the placeholder
                                // has shrunk to 0. savedHeight is then reset for the next run.
                                parentList.collapseGroup(groupPosition);
                                notifyDataSetChanged();
                                groupInfo.savedHeight = -1;
                                expandedChildView.setTag(0);
                                if (listView.animationListener != null) {
                                    listView.animationListener.onGroupCollapsed(groupPosition);
                                }
                            }
                        });
                        expandedChildView.startAnimation(anim);
                        expandedChildView.setTag(2);
                    }
                } else {
                    // Rows before the placeholder index stay in the list but take no space.
                    convertView.getLayoutParams().height = 0;
                }
            } else {
                // When not animating, the subclass's view is returned unchanged.
                convertView = getRealChildView(groupPosition, childPosition,
                        isLastChild, convertView, parent);
            }
            return convertView;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            GroupInfo groupInfo = getGroupInfo(groupPosition);
            // While animating, the count is the placeholder index plus one. For example, index 3
            // gives four rows: three zero-height rows and the placeholder.
            return groupInfo.animating ? groupInfo.height + 1
                    : getRealChildrenCount(groupPosition);
        }

    }

    /**
     * height is a child index and savedHeight is a pixel height, where -1 means not yet recorded.
     */
    private static class GroupInfo {
        boolean animating = false;
        boolean expanding = false;
        int height;
        int savedHeight = -1;
    }

    /**
     * A plain View, not a ViewGroup: it keeps the measured child views in a list and paints them
     * itself in dispatchDraw.
     */
    private static class ExpandedChildView extends View {

        private List<View> childViews = new ArrayList<View>();
        private Drawable divider;
        private int dividerWidth;
        private int dividerHeight;

        public ExpandedChildView(Context context) {
            super(context);
        }

        public void setDivider(Drawable divider, int width, int height) {
            // A null divider leaves any earlier divider and its size unchanged.
            if (divider != null) {
                this.divider = divider;
                this.dividerWidth = width;
                this.dividerHeight = height;
                divider.setBounds(0, 0, width, height);
            }
        }

        public void addChildView(View v) {
            ExpandedChildView.this.childViews.add(v);
            // Lays the child out at the origin using this view's current width. That width can be
            // 0 before this view's own first layout.
            v.layout(0, 0, getWidth(), v.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int size = childViews.size();
            for (int i = 0; i < size; i++) {
                View v = childViews.get(i);
                // Every stored view gets the same origin; dispatchDraw provides the vertical
                // stacking by translating the canvas.
                v.layout(left, top, left + v.getMeasuredWidth(), top
                        + v.getMeasuredHeight());
            }
        }

        public void clearChildViews() {
            childViews.clear();
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            canvas.save();
            if (divider != null) {
                divider.setBounds(0, 0, dividerWidth, dividerHeight);
            }

            int size = childViews.size();
            // Each view is clipped to its own measured height, then the canvas moves down past the
            // divider and the view. For example, with views of 50 and 60 pixels and a 2-pixel
            // divider, the second view starts at y = 52.
            for (int i = 0; i < size; i++) {
                View v = childViews.get(i);
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), v.getMeasuredHeight());
                v.draw(canvas);
                canvas.restore();
                if (divider != null) {
                    divider.draw(canvas);
                    canvas.translate(0, dividerHeight);
                }
                canvas.translate(0, v.getMeasuredHeight());
            }
            // Restores the outer save, which undoes every translation made in the loop.
            canvas.restore();
        }
    }

    /**
     * Drives a view's layout height from startHeight to endHeight and mirrors each frame's value
     * into the group's savedHeight.
     */
    private static class ExpandCollapseAnimation extends Animation {

        private View view;
        private int startHeight;
        private int heightDelta;
        private GroupInfo info;

        private ExpandCollapseAnimation(View view, int startHeight,
                int endHeight, GroupInfo info) {
            this.startHeight = startHeight;
            this.heightDelta = endHeight - startHeight;
            this.view = view;
            this.info = info;
            // Applies the start height before the first frame, so the view does not show its
            // previous size.
            view.getLayoutParams().height = startHeight;
            view.requestLayout();

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                // The height changes linearly in the interpolated time; for example, 0 to 600 at
                // time 0.5 gives 300. Storing it in savedHeight lets a collapse started
                // mid-expansion resume from that height.
                int newHeight = startHeight + (int) (heightDelta
                        * interpolatedTime);
                view.getLayoutParams().height = newHeight;
                info.savedHeight = newHeight;
                view.requestLayout();
            } else {
                // The last frame sets the exact end height so integer truncation cannot leave it
                // short.
                int newHeight = startHeight + heightDelta;
                view.getLayoutParams().height = newHeight;
                info.savedHeight = newHeight;
                view.requestLayout();
            }
        }
    }

}
