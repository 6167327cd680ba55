package com.lorrivio.memoryjourney;

import android.widget.Button;

/**
 * A card button with its board position: xPosition is the column and yPosition the row.
 */
public class PositionedButton {
    Button button;
    int xPosition;
    int yPosition;

    PositionedButton(Button button, int xPosition, int yPosition) {
        this.button = button;
        this.xPosition = xPosition;
        this.yPosition = yPosition;
    }
}
