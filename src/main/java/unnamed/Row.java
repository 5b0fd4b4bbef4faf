/*
 * Lays out a row of elements and, separately, sets up a GameScreen for a level. A Row first fixes
 * the widths of elements given as percentages, then sets every element to the height of the
 * tallest one. applyLevel clears all seven slot targets and applies the settings tied to the given
 * level. It then draws new targets for each active slot and resets their counters and texts.
 */
package unnamed;

import pl.calmetix.bubble.M;

public final class Row {

    int x;
    int y;
    int width;
    int height;
    Element[] elements;

    public Row(int width, Element[] elements) {
        this.width = width;
        this.elements = elements;
        int maxHeight = 0;

        for(int i = 0; i < this.elements.length; ++i) {
            // an element with a percentage width gets that share of the row width
            if(this.elements[i].widthPercent > 0 && this.elements[i].widthPercent <= 100) {
               // Multiplying before dividing keeps the share exact up to truncation: a width of
               // 240 at 33 percent gives 7920 / 100 = 79.
               elements[i].setSize(this.width * this.elements[i].widthPercent / 100, -1);
            }

            // The height is read after the setSize call above, so the tallest value counts any
            // resizing done there.
            if(this.elements[i].height > maxHeight) {
               maxHeight = this.elements[i].height;
            }
        }

       // If no element has a positive height, maxHeight stays 0 and the row height keeps its
       // default of 0.
       this.resize(this.width, maxHeight);
    }

    /**
     * Only positive arguments replace the stored size, so zero or a negative value keeps the
     * current width or height.
     */
    private void resize(int width, int height) {
        if(width > 0) {
            this.width = width;
        }

        if(height > 0) {
            this.height = height;
        }

        // Every element gets the row height, with -1 passed for its width.
        for(int i = 0; i < elements.length; ++i) {
            this.elements[i].setSize(-1, this.height);
        }

    }

    public static void applyLevel(int level, GameScreen screen) {
        int num;
        // All seven targets are set to zero, so any slot at or beyond the new slotCount ends with
        // a target of 0.
        for( num = 0; num < 7; ++num ) {
            screen.slotTargets[ num ] = 0L;
        }

        // Each case changes only the settings it names, so values from earlier calls stay unless
        // this level overwrites them; a level with no case changes nothing here, and only level 0
        // sets all six fields.
        switch(level) {
        case 0:
            screen.slotCount = 3;
            screen.speed =  10.0F;
            screen.acceleration  =  1.0F;
            screen.interval  =  MathUtil.fromInt(512);
            screen.bonusStart  = -10;
            screen.bonusInterval = -10;
            break;
        case 6:
            screen.speed = 13.0F;
            break;
        case 9:
            screen.acceleration = 1.5F;
            break;
        case 10:
            screen.interval = MathUtil.fromInt(475);
            break;
        case 11:
            screen.speed = 14.0F;
            break;
        case 12:
            screen.speed = 15.0F;
            screen.acceleration = 2.0F;
            break;
        case 13:
            screen.speed = 16.0F;
            screen.interval = MathUtil.fromInt(425);
            break;
        case 15:
            screen.slotCount = 4;
            break;
        case 22:
            screen.bonusStart   =  1;
            screen.bonusInterval = 12;
            break;
        case 25:
            screen.slotCount = 5;
            break;
        case 26:
            screen.speed = 18.0F;
            break;
        case 27:
            screen.interval = MathUtil.fromInt(415);
            break;
        case 28:
            screen.bonusInterval = 10;
            break;
        case 30:
            screen.acceleration = 2.5F;
            break;
        case 33:
            screen.slotCount = 6;
            break;
        case 34:
            screen.speed = 19.0F;
            break;
        case 35:
            screen.bonusInterval = 9;
            break;
        case 40:
            screen.interval = MathUtil.fromInt(400);
            break;
        case 43:
            screen.speed = 21.0F;
            break;
        case 47:
            screen.slotCount = 7;
            break;
        case 48:
            screen.bonusInterval = 6;
            break;
        case 50:
            screen.interval = MathUtil.fromInt(390);
            break;
        case 54:
            screen.speed = 25.0F;
            break;
        case 65:
            screen.bonusInterval = 5;
            break;
        case 67:
            screen.interval = MathUtil.fromInt(380);
            break;
        case 82:
            screen.interval = MathUtil.fromInt(350);
            break;
        case 92:
            screen.bonusInterval = 4;
            break;
        case 96:
            screen.interval = MathUtil.fromInt(320);
            break;
        case 120:
            screen.bonusInterval = 3;
            break;
        case 130:
            screen.interval = MathUtil.fromInt(300);
            break;
        }

        // The level bands choose the base and the random range; for example, level 14 is below 15
        // and gives base 8 with range 5.
        int base;
        int randomRange;
        if(level < 13) {
            base = 10;
            randomRange = 3;
        } else if(level < 15) {
            base = 8;
            randomRange = 5;
        } else if(level < 20) {
            base = 8;
            randomRange = 3;
        } else if(level < 25) {
            base = 7;
            randomRange = 3;
        } else {
            base = 5;
            randomRange = 10;
        }

        // Each active slot gets base plus M.randomInt(randomRange) as its target, stored next to
        // its decimal text, and its count is reset to 0.
        for(num = 0; num < screen.slotCount; ++num) {
            screen.slotTargets[num] = base;
            if(randomRange > 0)
                screen.slotTargets[ num ] += M.randomInt(randomRange);
            screen.slotTargetTexts[ num ] = Long.toString(screen.slotTargets[ num ]);
            // slotCounts is static, so this reset applies to every GameScreen.
            GameScreen.slotCounts[ num ] = 0L;
            screen.slotCountTexts[ num ] = "0";
        }

        return;
    }
}
