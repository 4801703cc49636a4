// Stand-in for WheelPicker 1.0.x (com.aigestudio.wheelpicker).
package com.aigestudio.wheelpicker.core;

/** Holds the pickers' listener types. */
public abstract class AbstractWheelPicker {

    public interface OnWheelChangeListener {
        /** 0 idle, 1 dragged by the finger, 2 still moving after it. */
        void onWheelScrollStateChanged(int state);

        void onWheelSelected(int index, String data);
    }

    public static class SimpleWheelChangeListener implements OnWheelChangeListener {

        @Override
        public void onWheelScrollStateChanged(int state) {
        }

        @Override
        public void onWheelSelected(int index, String data) {
        }
    }
}
