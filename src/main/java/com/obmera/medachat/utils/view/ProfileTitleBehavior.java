/*
 * Shrinks and slides a title LinearLayout inside a CoordinatorLayout in step with how far a
 * sibling AppBarLayout has scrolled. On the first dependency change it records the title's
 * starting height and position and the app bar's starting height. Each later change turns the
 * bar's collapse into a percentage and applies that same percentage of the height and x/y travel
 * to the title. The target values come from XML attributes.
 */
package com.obmera.medachat.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obmera.medachat.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * The class handles the properties of the profile title header, such as layout and its animations.
 */
public class ProfileTitleBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    /**
     * Guards the one-time capture in initProperties, so starting values come from the first
     * callback's layout and are never re-read.
     */
    private boolean initialised = false;

    /**
     * Target values in pixels from styled attributes; each stays 0 when its attribute is absent or
     * attrs is null.
     */
    private float finalXPosition;
    private float finalYPosition;
    private float finalHeight;
    private float finalToolbarHeight;

    private int startHeight;
    private int startXPositionTitle;
    private int startYPositionTitle;

    private int startToolbarHeight;

    private float amountOfTitleToReduce;
    private float amountOfToolbarToMove;
    private float amountToMoveXPosition;
    private float amountToMoveYPosition;

    public ProfileTitleBehavior(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProfileTitleBehavior);
            this.finalXPosition = typedArray.getDimension(R.styleable.ProfileTitleBehavior_finalXPosition, 0);
            this.finalYPosition = typedArray.getDimension(R.styleable.ProfileTitleBehavior_finalYPosition, 0);
            this.finalHeight = typedArray.getDimension(R.styleable.ProfileTitleBehavior_finalHeight, 0);
            this.finalToolbarHeight = typedArray.getDimension(R.styleable.ProfileTitleBehavior_finalToolbarHeight, 0);
            typedArray.recycle();
        }

    }

    /**
     * This methods initialises other global properties.
     * @param layout the view that needs its properties to be managed, which represents the title
     * @param dependency the dependency view, whose properties for reference.
     */
    private void initProperties(LinearLayout layout, View dependency) {
        // Start values must be read before this behavior first moves the title; re-reading later
        // would pick up already-shifted positions.
        if (!initialised) {
            startHeight = layout.getHeight();
            startXPositionTitle = (int) layout.getX();
            startYPositionTitle = (int) layout.getY();
            startToolbarHeight = dependency.getHeight();
            // Total distances from start to final; at any scroll the title's offsets are these
            // scaled by the collapse percentage.
            amountOfToolbarToMove = startToolbarHeight - finalToolbarHeight;
            amountOfTitleToReduce = startHeight - finalHeight;
            amountToMoveXPosition = startXPositionTitle - finalXPosition;
            amountToMoveYPosition =  startYPositionTitle - finalYPosition;
            initialised = true;
        }
    }

    /**
     * This function gets called to set the layout dependencies.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        // Makes the title depend on an AppBarLayout sibling, so onDependentViewChanged runs
        // whenever the bar moves.
        return dependency instanceof AppBarLayout;
    }

    /**
     * This function gets called whenever the dependent view (app bar layout) properties change.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {

        initProperties(child, dependency);

        // As the bar scrolls off the top its y goes negative, so this is the bar height still
        // visible.
        float currentToolbarSpace = startToolbarHeight + dependency.getY();

        // The clamp caps the percentage at 100. E.g. start 200, final 80, y -60 gives space 140,
        // moved 60, percentage 50; y -150 gives 50, clamped to 80, percentage 100.
        currentToolbarSpace = currentToolbarSpace < finalToolbarHeight ? finalToolbarHeight : currentToolbarSpace;

        float amountAlreadyMoved = startToolbarHeight - currentToolbarSpace;
        float percentageAlreadyMoved = (amountAlreadyMoved * 100) / amountOfToolbarToMove ;

        // With start height 100 and final 40, 50 percent removes 30, leaving height 70.
        float createAmountOfTitleReduction = (amountOfTitleToReduce * percentageAlreadyMoved)/100;

        // The cast holds because a Behavior's child is a direct child of the CoordinatorLayout.
        ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        layoutParams.height = (int) (startHeight - createAmountOfTitleReduction);
        child.setLayoutParams(layoutParams);

        float xPositionToAdd = (amountToMoveXPosition * percentageAlreadyMoved)/100;
        float yPositionToAdd = (amountToMoveYPosition * percentageAlreadyMoved)/100;

        // At 100 percent this is start x minus (start x minus final x), which lands exactly on
        // final x.
        child.setX(startXPositionTitle - xPositionToAdd);
        child.setY(startYPositionTitle - yPositionToAdd);

        // Returning true tells CoordinatorLayout the child's size or position changed.
        return true;

    }

}
