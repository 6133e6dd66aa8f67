/*
 * Snapshot of one input device's joystick axes for display. The constructor makes two passes over
 * the motion ranges. The first counts joystick-class ranges to size axes and axisValues, and the
 * second copies each such range's axis id in order. axisValues starts at zero for each axis, and
 * keyCodes starts empty.
 */
package com.talsatia.application;

import android.util.SparseIntArray;
import android.view.InputDevice;

import java.util.List;

final class InputDeviceState
{
    private MainActivity owner;

    public InputDeviceState(InputDevice device, MainActivity owner)
    {
        this.device = device;
        this.owner = owner;
        List<InputDevice.MotionRange> ranges = device.getMotionRanges();
        // Only ranges of the joystick source class (0x10) are tracked as axes
        int numAxes = 0;
        for (InputDevice.MotionRange range : ranges)
        {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
                numAxes++;
        }
        this.axes = new int[numAxes];
        this.axisValues = new float[numAxes];
        int index = 0;
        for (InputDevice.MotionRange range : ranges)
        {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
            {
                this.axes[index] = range.getAxis();
                index++;
            }
        }
        this.keyCodes = new SparseIntArray();
    }

    /**
     * Parallel to axes: axisValues[i] belongs to axes[i].
     */
    final float[] axisValues;
    final int[] axes;
    final InputDevice device;
    final SparseIntArray keyCodes;
}
