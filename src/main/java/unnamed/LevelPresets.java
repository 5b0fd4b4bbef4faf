/*
 * Turns a level pattern number from 0 to 79 into the level parameters of a GameScreen.
 * configureLevel writes three defaults first, then a switch on the pattern sets speeds, the colour
 * count, four count/offset pairs and the two bubble fields. After that it calls fillThresholds to
 * write seven goal slots into g.achievementGoals. A closing loop turns each slot into a label,
 * zeroes the shared progress array and counts the positive slots into goalCount. Integer values go
 * through scaleInt and float values through scaleFloat, and both depend on the constant 265.
 */
package unnamed;

/**
 * Per-level difficulty and goal presets.
 */
public final class LevelPresets {

    /** Scale factor applied by {@link #scaleInt(int)}. */
    private static final int resolutionScale = 265;

    /**
     * Right-shift used by scaleInt. Shifting by 10 divides by 1024, so scaleInt multiplies by
     * 265/1024, a little over a quarter. scaleFloat divides by 265.0f instead of shifting, so the
     * two helpers scale by different ratios.
     */
    private static final int scaleShift = 10;

    /** {@code v * resolutionScale >> scaleShift}. */
    public static final int scaleInt(int v) {
        // The product is formed in int before the shift, so it overflows once v exceeds 8,103,711,
        // which is Integer.MAX_VALUE / 265. The arithmetic shift floors rather than truncating
        // toward zero. For example, scaleInt(270) is 71550 >> 10 = 69, scaleInt(512) is 135680 >>
        // 10 = 132, and scaleInt(-1) is -265 >> 10 = -1, not 0.
        return (v * resolutionScale) >> scaleShift;
    }

    /** {@code v * resolutionScale / 265} — float variant. */
    public static final float scaleFloat(float v) {
        // The int is widened to float for the multiply. While resolutionScale is 265 the multiply
        // and the divide cancel, so scaleFloat(15.0f) returns 15.0f, and each speed in the table
        // comes out equal to its literal. Changing resolutionScale would change both helpers, at
        // ratios of r/1024 and r/265.
        return (v * resolutionScale) / 265.0f;
    }

    /**
     * Populate the level-state fields of {@code g} from {@code pattern},
     * then fill its goal table and the matching labels.
     */
    public static void configureLevel(int pattern, GameScreen g) {
        // These three writes run before the switch and act as defaults. Any case that does not
        // assign animTick or bestLevel leaves them at -10. Any case that does not assign level
        // leaves it at scaleInt(270), which is 69. Without this reset, a value set for an earlier
        // pattern, such as animTick 7 from pattern 8, would stay on the screen for the next level.
        g.animTick = -10;
        g.bestLevel = -10;
        // Cases that assign their own level overwrite this default. Pattern 8, for instance,
        // replaces 69 with scaleInt(668), which is 177020 >> 10 = 172.
        g.level = scaleInt(270);
        // Every case writes the same block: colourCount, scrollSpeed, baseSpeed, four count/offset
        // pairs and both bubble fields. A new case has to set all of them, or values from the
        // previously configured level carry over into this one.
        switch (pattern) {
            // A pattern outside 0..79 lands here and writes none of the per-level fields. Colour
            // count, both speeds, the count/offset pairs and both bubble fields keep whatever the
            // last configured level left. Only animTick, bestLevel and level get the defaults
            // written above.
            default:
                break;
            // Pattern 0 sets only the common block, so its animTick and bestLevel stay -10 and its
            // level stays 69. Its scrollSpeed is scaleFloat(10.0f), which returns 10.0f while
            // resolutionScale is 265.
            case 0:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(10.0f);
                g.baseSpeed = scaleFloat(0.5f);
                // Across all eighty cases the four counts never decrease in the order bigBonus,
                // hours, bonusCount, comboCount; here they are 1, 1, 2 and 4. Every paired float
                // offset in the table is a multiple of 5 between 0 and 50.
                g.bigBonus = 1; g.bigBonusY = 20.0f;
                g.hours = 1; g.hoursFraction = 40.0f;
                g.bonusCount = 2; g.bonusY = 0.0f;
                g.comboCount = 4; g.nextBonusY = 0.0f;
                // getSelection is called separately for each bubble field, currentBubble first,
                // and each result is stored as returned. Some cases, starting with pattern 7, put
                // a fixed number from 3 to 6 into one or both fields instead of calling it.
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 1:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(0.5f);
                // Pattern 1 is the first with bigBonus 0. Only patterns 1, 2, 4 and 10 use 0 for
                // that count.
                g.bigBonus = 0; g.bigBonusY = 50.0f;
                g.hours = 1; g.hoursFraction = 20.0f;
                g.bonusCount = 2; g.bonusY = 0.0f;
                g.comboCount = 3; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 2:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(0.5f);
                g.bigBonus = 0; g.bigBonusY = 50.0f;
                g.hours = 1; g.hoursFraction = 20.0f;
                g.bonusCount = 1; g.bonusY = 50.0f;
                g.comboCount = 2; g.nextBonusY = 40.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 3:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(0.7f);
                g.bigBonus = 1; g.bigBonusY = 0.0f;
                g.hours = 1; g.hoursFraction = 20.0f;
                g.bonusCount = 1; g.bonusY = 50.0f;
                g.comboCount = 2; g.nextBonusY = 40.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 4:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 0; g.bigBonusY = 50.0f;
                g.hours = 1; g.hoursFraction = 20.0f;
                g.bonusCount = 1; g.bonusY = 50.0f;
                g.comboCount = 2; g.nextBonusY = 40.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 5:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 1; g.bigBonusY = 20.0f;
                g.hours = 1; g.hoursFraction = 40.0f;
                g.bonusCount = 2; g.bonusY = 0.0f;
                g.comboCount = 3; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 6:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 1; g.bigBonusY = 0.0f;
                g.hours = 1; g.hoursFraction = 20.0f;
                g.bonusCount = 1; g.bonusY = 40.0f;
                g.comboCount = 2; g.nextBonusY = 40.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 7:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(20.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 1; g.bigBonusY = 10.0f;
                g.hours = 1; g.hoursFraction = 40.0f;
                g.bonusCount = 2; g.bonusY = 0.0f;
                g.comboCount = 2; g.nextBonusY = 40.0f;
                // Pattern 7 stores 3 in both bubble fields, whatever getSelection would return. It
                // is the first case that bypasses getSelection.
                g.currentBubble = 3;
                g.shootBubble = 3;
                break;
            case 8:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(60.0f);
                // Pattern 8 is the first to override level, with scaleInt(668) = 172. Its
                // scrollSpeed of 60.0f is six times pattern 0's.
                g.level = scaleInt(668);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 1; g.bigBonusY = 20.0f;
                g.hours = 1; g.hoursFraction = 50.0f;
                g.bonusCount = 2; g.bonusY = 40.0f;
                g.comboCount = 3; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                // This is the first case to set animTick, replacing the default -10 with 7.
                // bestLevel is not assigned here and stays -10.
                g.animTick = 7;
                break;
            case 9:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(20.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 1; g.bigBonusY = 0.0f;
                g.hours = 1; g.hoursFraction = 10.0f;
                g.bonusCount = 1; g.bonusY = 20.0f;
                g.comboCount = 3; g.nextBonusY = 0.0f;
                g.currentBubble = 3;
                g.shootBubble = 3;
                break;
            case 10:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(80.0f);
                // 512 * 265 = 135680, and the shift by 10 gives 132. Every later pattern that
                // passes 512 also stores 132.
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(0.5f);
                g.bigBonus = 0; g.bigBonusY = 30.0f;
                // Pattern 10 is the only one where hours and bonusCount are both 0. Its counts of
                // 0, 0, 0 and 1 are the smallest in the table.
                g.hours = 0; g.hoursFraction = 40.0f;
                g.bonusCount = 0; g.bonusY = 50.0f;
                g.comboCount = 1; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                // This mixes the two bubble sources: currentBubble comes from getSelection and
                // shootBubble is fixed at 3.
                g.shootBubble = 3;
                break;
            case 11:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(17.0f);
                g.baseSpeed = scaleFloat(1.5f);
                g.bigBonus = 1; g.bigBonusY = 20.0f;
                g.hours = 1; g.hoursFraction = 40.0f;
                g.bonusCount = 1; g.bonusY = 40.0f;
                g.comboCount = 3; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 12:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(17.0f);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 1; g.bigBonusY = 30.0f;
                g.hours = 1; g.hoursFraction = 50.0f;
                g.bonusCount = 2; g.bonusY = 10.0f;
                g.comboCount = 3; g.nextBonusY = 0.0f;
                // This is the reverse of pattern 10: currentBubble is fixed at 3 and shootBubble
                // comes from getSelection.
                g.currentBubble = 3;
                g.shootBubble = g.getSelection();
                break;
            case 13:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(20.0f);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 1; g.bigBonusY = 40.0f;
                g.hours = 2; g.hoursFraction = 0.0f;
                g.bonusCount = 2; g.bonusY = 20.0f;
                g.comboCount = 3; g.nextBonusY = 20.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 14:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(2.5f);
                g.bigBonus = 2; g.bigBonusY = 20.0f;
                g.hours = 2; g.hoursFraction = 40.0f;
                g.bonusCount = 3; g.bonusY = 0.0f;
                g.comboCount = 4; g.nextBonusY = 0.0f;
                g.currentBubble = 3;
                g.shootBubble = 3;
                break;
            case 15:
                // colourCount takes values 3 through 7 across the table, and it does not rise with
                // the pattern number. Pattern 15 is 4 between neighbours at 3, and pattern 46 is 7
                // before 47 drops back to 6.
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 1; g.bigBonusY = 0.0f;
                g.hours = 1; g.hoursFraction = 10.0f;
                g.bonusCount = 1; g.bonusY = 20.0f;
                g.comboCount = 3; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 16:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 2; g.bigBonusY = 20.0f;
                g.hours = 2; g.hoursFraction = 50.0f;
                g.bonusCount = 3; g.bonusY = 20.0f;
                g.comboCount = 5; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                // Pattern 16 sets animTick but not bestLevel, which stays -10. The same holds for
                // patterns 8, 19, 21, 23, 27, 33 and 46.
                g.animTick = 10;
                break;
            case 17:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(18.0f);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 1; g.bigBonusY = 20.0f;
                g.hours = 2; g.hoursFraction = 0.0f;
                g.bonusCount = 3; g.bonusY = 0.0f;
                g.comboCount = 4; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 18:
                g.colourCount = 4;
                // scrollSpeed drops back to pattern 0's 10.0f while the counts rise to 2, 3, 4 and
                // 5. Speeds do not grow steadily with the pattern number, so a new pattern cannot
                // be derived from its neighbours.
                g.scrollSpeed = scaleFloat(10.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 2; g.bigBonusY = 10.0f;
                g.hours = 3; g.hoursFraction = 10.0f;
                g.bonusCount = 4; g.bonusY = 10.0f;
                g.comboCount = 5; g.nextBonusY = 10.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 19:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 3; g.bigBonusY = 20.0f;
                g.hours = 4; g.hoursFraction = 0.0f;
                g.bonusCount = 5; g.bonusY = 0.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                // shootBubble is fixed at 4 while currentBubble still comes from getSelection.
                g.shootBubble = 4;
                g.animTick = 10;
                break;
            case 20:
                g.colourCount = 4;
                // Pattern 20 has the fastest scrollSpeed in the table, 100.0f. It also has the
                // largest level, scaleInt(868) = 230020 >> 10 = 224.
                g.scrollSpeed = scaleFloat(100.0f);
                g.level = scaleInt(868);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 3; g.bigBonusY = 0.0f;
                g.hours = 4; g.hoursFraction = 0.0f;
                g.bonusCount = 5; g.bonusY = 0.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = 4;
                g.shootBubble = g.getSelection();
                break;
            case 21:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 3; g.bigBonusY = 10.0f;
                g.hours = 4; g.hoursFraction = 10.0f;
                g.bonusCount = 5; g.bonusY = 10.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = 4;
                g.shootBubble = 4;
                g.animTick = 10;
                break;
            case 22:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(10.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 1; g.bigBonusY = 25.0f;
                g.hours = 1; g.hoursFraction = 40.0f;
                g.bonusCount = 2; g.bonusY = 20.0f;
                g.comboCount = 3; g.nextBonusY = 20.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = 4;
                g.animTick = 3;
                // Pattern 22 is the first to set bestLevel; patterns 0 through 21 keep the default
                // -10. From here on, no case sets bestLevel without also setting animTick.
                g.bestLevel = 2;
                break;
            case 23:
                g.colourCount = 3;
                g.scrollSpeed = scaleFloat(15.0f);
                // scaleInt(0) is 0, so pattern 23 stores a level of 0 rather than the default 69.
                // Pattern 60 does the same. Its comboCount of 10 is the first double-digit count
                // in the table.
                g.level = scaleInt(0);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 2; g.bigBonusY = 30.0f;
                g.hours = 4; g.hoursFraction = 0.0f;
                g.bonusCount = 5; g.bonusY = 0.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 15;
                break;
            case 24:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 3; g.bigBonusY = 50.0f;
                g.hours = 4; g.hoursFraction = 30.0f;
                g.bonusCount = 5; g.bonusY = 0.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = 4;
                g.shootBubble = g.getSelection();
                g.animTick = 10;
                g.bestLevel = 15;
                break;
            case 25:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(15.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 4; g.bigBonusY = 0.0f;
                g.hours = 4; g.hoursFraction = 30.0f;
                g.bonusCount = 5; g.bonusY = 0.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 10;
                g.bestLevel = 9;
                break;
            case 26:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(18.0f);
                // scaleInt(412) = 109180 >> 10 = 106, and patterns 27 and 28 store the same level.
                // All four counts in this case are 1.
                g.level = scaleInt(412);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 1; g.bigBonusY = 10.0f;
                g.hours = 1; g.hoursFraction = 20.0f;
                g.bonusCount = 1; g.bonusY = 30.0f;
                g.comboCount = 1; g.nextBonusY = 40.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 7;
                g.bestLevel = 5;
                break;
            case 27:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(25.0f);
                g.level = scaleInt(412);
                g.baseSpeed = scaleFloat(0.5f);
                g.bigBonus = 3; g.bigBonusY = 0.0f;
                // hoursFraction 15.0f is the only hours offset in the table that is not a multiple
                // of 10.
                g.hours = 3; g.hoursFraction = 15.0f;
                g.bonusCount = 3; g.bonusY = 30.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = 6;
                g.animTick = 2;
                break;
            case 28:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(25.0f);
                g.level = scaleInt(412);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 1; g.bigBonusY = 30.0f;
                g.hours = 2; g.hoursFraction = 20.0f;
                g.bonusCount = 3; g.bonusY = 30.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = 4;
                g.shootBubble = 5;
                g.animTick = 6;
                g.bestLevel = 6;
                break;
            case 29:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(30.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 2; g.bigBonusY = 0.0f;
                g.hours = 2; g.hoursFraction = 30.0f;
                g.bonusCount = 4; g.bonusY = 30.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = 4;
                g.shootBubble = g.getSelection();
                g.animTick = 15;
                g.bestLevel = 6;
                break;
            case 30:
                g.colourCount = 4;
                g.scrollSpeed = scaleFloat(20.0f);
                // scaleInt(400) = 106000 >> 10 = 103. Every other pattern that passes 400 gets 103
                // as well.
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 4; g.bigBonusY = 0.0f;
                g.hours = 5; g.hoursFraction = 30.0f;
                g.bonusCount = 6; g.bonusY = 30.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 10;
                g.bestLevel = 10;
                break;
            case 31:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(20.0f);
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 4; g.bigBonusY = 0.0f;
                g.hours = 5; g.hoursFraction = 30.0f;
                g.bonusCount = 6; g.bonusY = 30.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = 5;
                g.animTick = 10;
                g.bestLevel = 10;
                break;
            case 32:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(10.0f);
                // scaleInt(300) = 79500 >> 10 = 77, the same level as pattern 47. baseSpeed 4.0f
                // is the highest so far in the table.
                g.level = scaleInt(300);
                g.baseSpeed = scaleFloat(4.0f);
                g.bigBonus = 4; g.bigBonusY = 0.0f;
                g.hours = 5; g.hoursFraction = 30.0f;
                g.bonusCount = 6; g.bonusY = 30.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = 5;
                g.animTick = 6;
                g.bestLevel = 3;
                break;
            case 33:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(60.0f);
                // scaleInt(600) = 159000 >> 10 = 155. currentBubble is fixed at 5 while
                // shootBubble comes from getSelection.
                g.level = scaleInt(600);
                g.baseSpeed = scaleFloat(0.5f);
                g.bigBonus = 4; g.bigBonusY = 20.0f;
                g.hours = 5; g.hoursFraction = 30.0f;
                g.bonusCount = 6; g.bonusY = 30.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = 5;
                g.shootBubble = g.getSelection();
                g.animTick = 7;
                break;
            case 34:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(20.0f);
                g.baseSpeed = scaleFloat(1.5f);
                g.bigBonus = 4; g.bigBonusY = 0.0f;
                g.hours = 5; g.hoursFraction = 30.0f;
                g.bonusCount = 6; g.bonusY = 30.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = 5;
                g.shootBubble = 6;
                g.animTick = 4;
                g.bestLevel = 8;
                break;
            case 35:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(20.0f);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 5; g.bigBonusY = 0.0f;
                g.hours = 5; g.hoursFraction = 30.0f;
                g.bonusCount = 6; g.bonusY = 30.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                // Both bubble fields are fixed at 6, the highest fixed value any case uses.
                g.currentBubble = 6;
                g.shootBubble = 6;
                g.animTick = 6;
                g.bestLevel = 6;
                break;
            case 36:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(20.0f);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 3; g.bigBonusY = 0.0f;
                g.hours = 3; g.hoursFraction = 10.0f;
                g.bonusCount = 3; g.bonusY = 20.0f;
                g.comboCount = 4; g.nextBonusY = 0.0f;
                g.currentBubble = 5;
                g.shootBubble = 5;
                g.animTick = 4;
                g.bestLevel = 4;
                break;
            case 37:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(20.0f);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 3; g.bigBonusY = 30.0f;
                g.hours = 3; g.hoursFraction = 50.0f;
                g.bonusCount = 4; g.bonusY = 10.0f;
                g.comboCount = 5; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 6;
                g.bestLevel = 6;
                break;
            case 38:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(3.0f);
                // Pattern 38's counts are 9, 10, 11 and 15, far above its neighbours, which sit
                // between 3 and 5. Only pattern 79 has larger counts.
                g.bigBonus = 9; g.bigBonusY = 20.0f;
                g.hours = 10; g.hoursFraction = 20.0f;
                g.bonusCount = 11; g.bonusY = 20.0f;
                g.comboCount = 15; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 8;
                g.bestLevel = 8;
                break;
            case 39:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(20.0f);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 3; g.bigBonusY = 20.0f;
                g.hours = 3; g.hoursFraction = 30.0f;
                g.bonusCount = 3; g.bonusY = 40.0f;
                g.comboCount = 4; g.nextBonusY = 30.0f;
                // Patterns 39 and 40 fix the two bubble fields to 6 and 5 in opposite orders.
                // Pattern 40 is the last case with any fixed bubble value; from pattern 41 on,
                // both fields come from getSelection.
                g.currentBubble = 6;
                g.shootBubble = 5;
                g.animTick = 8;
                g.bestLevel = 8;
                break;
            case 40:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(23.0f);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 3; g.bigBonusY = 20.0f;
                g.hours = 3; g.hoursFraction = 30.0f;
                g.bonusCount = 3; g.bonusY = 40.0f;
                g.comboCount = 5; g.nextBonusY = 30.0f;
                g.currentBubble = 5;
                g.shootBubble = 6;
                g.animTick = 7;
                g.bestLevel = 7;
                break;
            case 41:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(23.0f);
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 4; g.bigBonusY = 0.0f;
                g.hours = 4; g.hoursFraction = 30.0f;
                g.bonusCount = 5; g.bonusY = 40.0f;
                g.comboCount = 5; g.nextBonusY = 50.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 3;
                g.bestLevel = 6;
                break;
            case 42:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(23.5f);
                g.baseSpeed = scaleFloat(3.5f);
                g.bigBonus = 3; g.bigBonusY = 50.0f;
                g.hours = 4; g.hoursFraction = 10.0f;
                g.bonusCount = 4; g.bonusY = 30.0f;
                g.comboCount = 5; g.nextBonusY = 50.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 9;
                g.bestLevel = 3;
                break;
            case 43:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(23.5f);
                g.baseSpeed = scaleFloat(3.5f);
                g.bigBonus = 4; g.bigBonusY = 30.0f;
                g.hours = 4; g.hoursFraction = 40.0f;
                g.bonusCount = 4; g.bonusY = 50.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 6;
                g.bestLevel = 6;
                break;
            case 44:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(23.5f);
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(3.5f);
                g.bigBonus = 4; g.bigBonusY = 30.0f;
                g.hours = 4; g.hoursFraction = 40.0f;
                g.bonusCount = 4; g.bonusY = 50.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 2;
                g.bestLevel = 8;
                break;
            case 45:
                g.colourCount = 5;
                g.scrollSpeed = scaleFloat(28.0f);
                g.level = scaleInt(668);
                // baseSpeed 5.0f ties with pattern 50 and is passed only by pattern 60's 7.0f. The
                // level is scaleInt(668) = 172, as in pattern 8. No animTick or bestLevel is set,
                // so both stay -10.
                g.baseSpeed = scaleFloat(5.0f);
                g.bigBonus = 3; g.bigBonusY = 0.0f;
                g.hours = 3; g.hoursFraction = 30.0f;
                g.bonusCount = 4; g.bonusY = 0.0f;
                g.comboCount = 4; g.nextBonusY = 10.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 46:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(15.0f);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 5; g.bigBonusY = 10.0f;
                g.hours = 5; g.hoursFraction = 20.0f;
                g.bonusCount = 5; g.bonusY = 30.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 10;
                break;
            case 47:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(15.0f);
                g.level = scaleInt(300);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 3; g.bigBonusY = 0.0f;
                g.hours = 3; g.hoursFraction = 30.0f;
                g.bonusCount = 4; g.bonusY = 0.0f;
                g.comboCount = 4; g.nextBonusY = 10.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 48:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(20.0f);
                g.level = scaleInt(500);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 3; g.bigBonusY = 20.0f;
                g.hours = 3; g.hoursFraction = 40.0f;
                g.bonusCount = 4; g.bonusY = 20.0f;
                g.comboCount = 4; g.nextBonusY = 40.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 8;
                g.bestLevel = 6;
                break;
            case 49:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(15.0f);
                // scaleInt(250) = 66250 >> 10 = 64, the smallest nonzero level in the table.
                g.level = scaleInt(250);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 3; g.bigBonusY = 50.0f;
                g.hours = 4; g.hoursFraction = 0.0f;
                g.bonusCount = 4; g.bonusY = 20.0f;
                g.comboCount = 4; g.nextBonusY = 40.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 7;
                g.bestLevel = 7;
                break;
            case 50:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(22.0f);
                // scaleInt(780) = 206700 >> 10 = 201.
                g.level = scaleInt(780);
                g.baseSpeed = scaleFloat(5.0f);
                g.bigBonus = 3; g.bigBonusY = 30.0f;
                g.hours = 3; g.hoursFraction = 40.0f;
                g.bonusCount = 4; g.bonusY = 20.0f;
                g.comboCount = 4; g.nextBonusY = 40.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 3;
                g.bestLevel = 8;
                break;
            case 51:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(20.0f);
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 6; g.bigBonusY = 0.0f;
                g.hours = 6; g.hoursFraction = 20.0f;
                g.bonusCount = 7; g.bonusY = 20.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 6;
                break;
            case 52:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(23.0f);
                g.level = scaleInt(500);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 4; g.bigBonusY = 30.0f;
                g.hours = 5; g.hoursFraction = 0.0f;
                g.bonusCount = 5; g.bonusY = 20.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 5;
                g.bestLevel = 8;
                break;
            case 53:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(60.0f);
                // scaleInt(700) = 185500 >> 10 = 181. Like patterns 45 and 47, this case sets
                // neither animTick nor bestLevel.
                g.level = scaleInt(700);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 5; g.bigBonusY = 10.0f;
                g.hours = 6; g.hoursFraction = 0.0f;
                g.bonusCount = 7; g.bonusY = 20.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 54:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(28.0f);
                g.level = scaleInt(600);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 5; g.bigBonusY = 10.0f;
                g.hours = 5; g.hoursFraction = 50.0f;
                g.bonusCount = 6; g.bonusY = 20.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 6;
                break;
            case 55:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(23.0f);
                // scaleInt(500) = 132500 >> 10 = 129. The counts here are 8, 8, 8 and 10.
                g.level = scaleInt(500);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 8; g.bigBonusY = 0.0f;
                g.hours = 8; g.hoursFraction = 20.0f;
                g.bonusCount = 8; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 8;
                g.bestLevel = 8;
                break;
            case 56:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(20.0f);
                g.level = scaleInt(600);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 6; g.bigBonusY = 15.0f;
                g.hours = 6; g.hoursFraction = 30.0f;
                g.bonusCount = 6; g.bonusY = 50.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 4;
                break;
            case 57:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(25.0f);
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 5; g.bigBonusY = 40.0f;
                g.hours = 6; g.hoursFraction = 0.0f;
                g.bonusCount = 6; g.bonusY = 40.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 2;
                g.bestLevel = 6;
                break;
            case 58:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(30.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 5; g.bigBonusY = 20.0f;
                g.hours = 6; g.hoursFraction = 0.0f;
                g.bonusCount = 7; g.bonusY = 0.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 5;
                break;
            case 59:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(40.0f);
                g.level = scaleInt(700);
                g.baseSpeed = scaleFloat(4.0f);
                g.bigBonus = 6; g.bigBonusY = 20.0f;
                g.hours = 6; g.hoursFraction = 50.0f;
                g.bonusCount = 8; g.bonusY = 0.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 5;
                g.bestLevel = 6;
                break;
            case 60:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(8.0f);
                // Pattern 60 pairs the slowest scrollSpeed, 8.0f, with the fastest baseSpeed,
                // 7.0f, and stores a level of scaleInt(0) = 0. It sets neither animTick nor
                // bestLevel, so both stay -10.
                g.level = scaleInt(0);
                g.baseSpeed = scaleFloat(7.0f);
                g.bigBonus = 3; g.bigBonusY = 0.0f;
                g.hours = 3; g.hoursFraction = 20.0f;
                g.bonusCount = 3; g.bonusY = 50.0f;
                g.comboCount = 6; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                break;
            case 61:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(20.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(1.0f);
                g.bigBonus = 3; g.bigBonusY = 0.0f;
                g.hours = 3; g.hoursFraction = 20.0f;
                g.bonusCount = 3; g.bonusY = 50.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 2;
                g.bestLevel = 2;
                break;
            case 62:
                g.colourCount = 6;
                g.scrollSpeed = scaleFloat(24.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 4; g.bigBonusY = 0.0f;
                g.hours = 4; g.hoursFraction = 20.0f;
                g.bonusCount = 4; g.bonusY = 50.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 5;
                break;
            case 63:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(15.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 4; g.bigBonusY = 0.0f;
                g.hours = 4; g.hoursFraction = 20.0f;
                g.bonusCount = 4; g.bonusY = 50.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 6;
                g.bestLevel = 6;
                break;
            case 64:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(18.0f);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 5; g.bigBonusY = 0.0f;
                g.hours = 5; g.hoursFraction = 20.0f;
                g.bonusCount = 5; g.bonusY = 50.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 6;
                g.bestLevel = 6;
                break;
            case 65:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(23.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 6; g.bigBonusY = 0.0f;
                g.hours = 6; g.hoursFraction = 20.0f;
                g.bonusCount = 6; g.bonusY = 50.0f;
                g.comboCount = 8; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 6;
                g.bestLevel = 6;
                break;
            case 66:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(25.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 5; g.bigBonusY = 0.0f;
                g.hours = 5; g.hoursFraction = 40.0f;
                g.bonusCount = 6; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 6;
                break;
            case 67:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(25.0f);
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(1.0f);
                // Patterns 67 and 38 are the only ones besides 79 to reach a comboCount of 15.
                g.bigBonus = 8; g.bigBonusY = 30.0f;
                g.hours = 9; g.hoursFraction = 0.0f;
                g.bonusCount = 10; g.bonusY = 50.0f;
                g.comboCount = 15; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 5;
                g.bestLevel = 5;
                break;
            case 68:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(29.0f);
                g.level = scaleInt(600);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 5; g.bigBonusY = 30.0f;
                g.hours = 6; g.hoursFraction = 0.0f;
                g.bonusCount = 7; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 3;
                g.bestLevel = 6;
                break;
            case 69:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(29.0f);
                g.level = scaleInt(600);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 6; g.bigBonusY = 30.0f;
                g.hours = 7; g.hoursFraction = 0.0f;
                g.bonusCount = 8; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 10;
                g.bestLevel = 4;
                break;
            case 70:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(20.0f);
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(4.0f);
                g.bigBonus = 6; g.bigBonusY = 30.0f;
                g.hours = 7; g.hoursFraction = 0.0f;
                g.bonusCount = 8; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 6;
                g.bestLevel = 6;
                break;
            case 71:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(30.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 6; g.bigBonusY = 45.0f;
                g.hours = 7; g.hoursFraction = 10.0f;
                g.bonusCount = 7; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 5;
                break;
            case 72:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(28.0f);
                // scaleInt(650) = 172250 >> 10 = 168.
                g.level = scaleInt(650);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 4; g.bigBonusY = 45.0f;
                g.hours = 5; g.hoursFraction = 10.0f;
                g.bonusCount = 6; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 4;
                break;
            case 73:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(30.0f);
                g.level = scaleInt(600);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 5; g.bigBonusY = 0.0f;
                g.hours = 5; g.hoursFraction = 30.0f;
                g.bonusCount = 6; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 3;
                g.bestLevel = 5;
                break;
            case 74:
                g.colourCount = 7;
                // There is no level assignment here, so pattern 74 keeps the default 69, as
                // pattern 64 does.
                g.scrollSpeed = scaleFloat(12.0f);
                g.baseSpeed = scaleFloat(1.5f);
                g.bigBonus = 5; g.bigBonusY = 0.0f;
                g.hours = 5; g.hoursFraction = 30.0f;
                g.bonusCount = 6; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 5;
                break;
            case 75:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(25.0f);
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(2.0f);
                g.bigBonus = 7; g.bigBonusY = 0.0f;
                g.hours = 7; g.hoursFraction = 20.0f;
                g.bonusCount = 7; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 5;
                g.bestLevel = 3;
                break;
            case 76:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(28.0f);
                g.level = scaleInt(512);
                g.baseSpeed = scaleFloat(2.5f);
                g.bigBonus = 7; g.bigBonusY = 0.0f;
                g.hours = 7; g.hoursFraction = 20.0f;
                g.bonusCount = 7; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 4;
                g.bestLevel = 4;
                break;
            case 77:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(27.0f);
                g.level = scaleInt(600);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 7; g.bigBonusY = 0.0f;
                g.hours = 7; g.hoursFraction = 20.0f;
                g.bonusCount = 7; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 5;
                g.bestLevel = 5;
                break;
            case 78:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(30.0f);
                g.level = scaleInt(700);
                g.baseSpeed = scaleFloat(3.0f);
                g.bigBonus = 7; g.bigBonusY = 0.0f;
                g.hours = 7; g.hoursFraction = 20.0f;
                g.bonusCount = 7; g.bonusY = 50.0f;
                g.comboCount = 10; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 3;
                g.bestLevel = 5;
                break;
            case 79:
                g.colourCount = 7;
                g.scrollSpeed = scaleFloat(15.0f);
                g.level = scaleInt(400);
                g.baseSpeed = scaleFloat(2.0f);
                // Pattern 79 is the last pattern handled and has the largest counts of all: 15,
                // 18, 20 and 25. All four of its offsets are 0.0f.
                g.bigBonus = 15; g.bigBonusY = 0.0f;
                g.hours = 18; g.hoursFraction = 0.0f;
                g.bonusCount = 20; g.bonusY = 0.0f;
                g.comboCount = 25; g.nextBonusY = 0.0f;
                g.currentBubble = g.getSelection();
                g.shootBubble = g.getSelection();
                g.animTick = 2;
                g.bestLevel = 2;
                break;
        }

        // Seven goal slots per level pattern; -1 means no goal in that slot.
        fillThresholds(pattern, g.achievementGoals);

        // Build the goal labels, reset progress and count the active goals.
        g.goalCount = 0;
        // The bound 7 must match fillThresholds. achievementGoals, goalTexts, countLabels and
        // GameScreen.achievementProgress each need at least seven entries, or this throws
        // ArrayIndexOutOfBoundsException. The loop must run after fillThresholds because it reads
        // the slots that call just wrote.
        for (int i = 0; i < 7; i++) {
            // Slots left at -1 become the text "-1", so goalTexts holds seven strings even for
            // unused slots. For pattern 15, slots 0 to 2 and 4 to 6 read "-1" and slot 3 reads
            // "20".
            g.goalTexts[i] = Long.toString(g.achievementGoals[i]);
            // achievementProgress is reached through the class, so it is static and shared by
            // every GameScreen. Configuring any one screen zeroes all seven progress slots for all
            // of them.
            GameScreen.achievementProgress[i] = 0;
            // countLabels restarts at "0" to match the progress that was just cleared to 0.
            g.countLabels[i] = "0";
            // goalCount ends as the number of slots with a positive goal. It is 3 for pattern 0, 1 for
            // patterns 15, 27, 33, 39, 55 and 67, and 0 for a pattern outside 0..79. A goal of 0
            // would not be counted, but no case stores one.
            if (g.achievementGoals[i] > 0) {
                g.goalCount++;
            }
        }
    }

    /**
     * Fills the seven goal slots for {@code pattern}. A value of {@code -1}
     * at slot {@code i} means there is no goal in that slot for this level.
     */
    public static void fillThresholds(int pattern, long[] out) {
        // Every slot from 0 to 6 gets -1 before the switch, so any slot a case leaves alone reads
        // -1 and nothing from the array's earlier contents survives. Entries past index 6 are
        // never touched. A null array throws NullPointerException here.
        for (int i = 0; i < 7; i++) out[i] = -1;
        // Each case writes only its own goal slots. Early patterns fill slots 0 to 2, and later
        // ones spread into slots 3 to 6 and often skip slots in between.
        switch (pattern) {
            case 0:
                out[0] = 10;
                out[1] = 10;
                out[2] = 10;
                break;
            case 1:
                out[0] = 15;
                out[1] = 15;
                out[2] = 15;
                break;
            case 2:
                out[0] = 20;
                out[1] = 20;
                out[2] = 20;
                break;
            case 3:
                out[0] = 25;
                out[1] = 25;
                out[2] = 25;
                break;
            case 4:
                out[0] = 30;
                out[1] = 35;
                out[2] = 30;
                break;
            case 5:
                out[0] = 10;
                out[1] = 50;
                out[2] = 5;
                break;
            case 6:
                out[0] = 40;
                out[1] = 10;
                out[2] = 50;
                break;
            case 7:
                out[0] = 40;
                // Pattern 7 sets slots 0 and 3 and leaves slots 1, 2, 4, 5 and 6 at -1, so
                // configureLevel counts 2 goals.
                out[3] = 2;
                break;
            case 8:
                out[0] = 30;
                out[1] = 20;
                out[2] = 30;
                break;
            case 9:
                out[0] = 34;
                out[1] = 90;
                out[2] = 62;
                break;
            case 10:
                out[0] = 10;
                out[1] = 10;
                out[2] = 10;
                break;
            case 11:
                out[0] = 35;
                out[1] = 30;
                out[2] = 30;
                break;
            case 12:
                out[0] = 35;
                out[1] = 35;
                out[2] = 40;
                break;
            case 13:
                out[0] = 45;
                out[1] = 45;
                out[2] = 45;
                break;
            case 14:
                out[0] = 50;
                out[1] = 55;
                out[2] = 45;
                break;
            // Pattern 15 has a single goal, in slot 3, so goalCount becomes 1.
            case 15:
                out[3] = 20;
                break;
            case 16:
                out[0] = 80;
                out[1] = 80;
                out[2] = 120;
                break;
            case 17:
                out[0] = 20;
                out[1] = 20;
                out[2] = 20;
                out[3] = 10;
                break;
            case 18:
                out[0] = 40;
                out[1] = 40;
                out[2] = 40;
                out[3] = 40;
                break;
            case 19:
                out[0] = 50;
                // Pattern 19 skips slot 1, so its goals sit in slots 0 and 2 and slot 1 shows
                // "-1". Its goalCount is 2.
                out[2] = 50;
                break;
            case 20:
                out[0] = 38;
                out[1] = 27;
                out[2] = 15;
                out[3] = 49;
                break;
            case 21:
                out[0] = 80;
                out[1] = 80;
                out[2] = 80;
                out[3] = 80;
                break;
            case 22:
                out[0] = 20;
                out[1] = 20;
                out[2] = 20;
                out[3] = 20;
                break;
            case 23:
                out[0] = 10;
                // A goal of 200 is the largest in the table. Apart from this slot, it appears only
                // in pattern 79's last three slots.
                out[1] = 200;
                out[2] = 10;
                break;
            case 24:
                out[0] = 100;
                out[2] = 100;
                break;
            case 25:
                out[0] = 20;
                out[1] = 20;
                out[2] = 20;
                out[3] = 20;
                out[4] = 20;
                break;
            case 26:
                out[0] = 30;
                out[1] = 30;
                out[2] = 30;
                break;
            case 27:
                out[3] = 90;
                break;
            case 28:
                out[0] = 40;
                out[1] = 10;
                out[2] = 20;
                out[3] = 6;
                break;
            case 29:
                out[0] = 10;
                out[1] = 10;
                out[2] = 50;
                out[3] = 20;
                break;
            case 30:
                out[0] = 100;
                out[1] = 100;
                out[2] = 100;
                out[3] = 140;
                break;
            case 31:
                out[0] = 30;
                out[1] = 30;
                out[2] = 30;
                out[3] = 50;
                out[4] = 50;
                break;
            case 32:
                out[0] = 40;
                out[1] = 50;
                out[2] = 30;
                out[3] = 20;
                out[4] = 50;
                break;
            case 33:
                out[4] = 100;
                break;
            case 34:
                out[0] = 40;
                out[1] = 40;
                out[2] = 40;
                break;
            case 35:
                out[0] = 60;
                out[1] = 75;
                out[2] = 80;
                out[3] = 35;
                out[4] = 40;
                break;
            case 36:
                out[0] = 20;
                out[1] = 25;
                out[2] = 20;
                out[3] = 25;
                out[4] = 20;
                break;
            case 37:
                out[0] = 30;
                out[1] = 45;
                out[2] = 30;
                out[3] = 35;
                out[4] = 40;
                break;
            // Pattern 38 fills slots 0 through 5 with 100 each, giving goalCount 6.
            case 38:
                out[0] = 100;
                out[1] = 100;
                out[2] = 100;
                out[3] = 100;
                out[4] = 100;
                out[5] = 100;
                break;
            case 39:
                out[4] = 50;
                break;
            case 40:
                out[3] = 60;
                out[4] = 60;
                break;
            case 41:
                out[0] = 45;
                out[1] = 45;
                out[2] = 45;
                out[3] = 50;
                out[4] = 30;
                break;
            case 42:
                out[0] = 20;
                out[1] = 20;
                out[3] = 40;
                out[4] = 50;
                break;
            case 43:
                out[0] = 70;
                out[1] = 70;
                out[2] = 70;
                break;
            case 44:
                out[0] = 50;
                out[1] = 50;
                out[2] = 50;
                out[3] = 40;
                out[4] = 60;
                break;
            case 45:
                out[0] = 35;
                out[1] = 35;
                out[2] = 35;
                out[3] = 10;
                out[4] = 10;
                break;
            case 46:
                out[0] = 40;
                // Pattern 46 fills every slot except slot 1, each with 40, which gives a goalCount
                // of 6.
                out[2] = 40;
                out[3] = 40;
                out[4] = 40;
                out[5] = 40;
                out[6] = 40;
                break;
            case 47:
                out[0] = 25;
                out[1] = 25;
                out[2] = 25;
                out[3] = 35;
                out[4] = 35;
                out[5] = 45;
                break;
            case 48:
                out[0] = 35;
                out[1] = 35;
                out[2] = 35;
                out[3] = 40;
                out[4] = 40;
                out[5] = 50;
                break;
            case 49:
                out[3] = 45;
                out[4] = 45;
                out[5] = 30;
                break;
            case 50:
                out[0] = 15;
                out[1] = 35;
                out[2] = 25;
                out[5] = 40;
                break;
            case 51:
                out[0] = 65;
                out[1] = 40;
                out[2] = 60;
                out[4] = 80;
                break;
            case 52:
                out[0] = 40;
                out[1] = 40;
                out[2] = 40;
                out[3] = 20;
                out[4] = 35;
                out[5] = 35;
                break;
            case 53:
                out[0] = 30;
                out[1] = 30;
                out[2] = 30;
                out[3] = 30;
                out[4] = 45;
                out[5] = 45;
                break;
            case 54:
                out[1] = 40;
                out[3] = 40;
                out[4] = 55;
                out[5] = 55;
                break;
            case 55:
                out[6] = 100;
                break;
            case 56:
                out[0] = 70;
                out[1] = 70;
                out[2] = 70;
                break;
            case 57:
                out[0] = 80;
                out[1] = 80;
                out[2] = 80;
                break;
            case 58:
                out[0] = 45;
                out[1] = 45;
                out[2] = 45;
                out[3] = 60;
                out[4] = 65;
                out[5] = 55;
                break;
            case 59:
                out[0] = 50;
                out[1] = 55;
                out[2] = 50;
                out[3] = 50;
                out[4] = 60;
                out[5] = 60;
                break;
            case 60:
                out[0] = 30;
                out[1] = 35;
                out[2] = 30;
                out[3] = 25;
                out[4] = 30;
                out[5] = 30;
                break;
            case 61:
                // Pattern 61 uses only the odd slots 1, 3 and 5, each with 45, so its goalCount is
                // 3 and its even slots read "-1".
                out[1] = 45;
                out[3] = 45;
                out[5] = 45;
                break;
            case 62:
                out[2] = 50;
                out[3] = 55;
                out[4] = 50;
                out[5] = 50;
                break;
            case 63:
                out[0] = 30;
                out[2] = 30;
                out[3] = 25;
                out[4] = 30;
                out[5] = 30;
                out[6] = 35;
                break;
            case 64:
                out[4] = 50;
                out[5] = 50;
                out[6] = 65;
                break;
            case 65:
                out[0] = 70;
                out[1] = 50;
                out[2] = 40;
                out[3] = 45;
                out[5] = 60;
                out[6] = 65;
                break;
            case 66:
                out[0] = 40;
                out[1] = 40;
                out[2] = 40;
                out[3] = 65;
                out[5] = 65;
                out[6] = 65;
                break;
            case 67:
                out[6] = 100;
                break;
            case 68:
                out[1] = 50;
                out[2] = 50;
                out[3] = 70;
                out[4] = 50;
                out[5] = 60;
                out[6] = 60;
                break;
            case 69:
                out[1] = 20;
                out[2] = 80;
                out[3] = 50;
                out[4] = 70;
                break;
            case 70:
                out[0] = 80;
                out[1] = 20;
                out[2] = 40;
                out[3] = 50;
                out[6] = 40;
                break;
            case 71:
                out[0] = 70;
                out[1] = 65;
                out[2] = 60;
                out[3] = 65;
                out[4] = 60;
                out[6] = 70;
                break;
            case 72:
                out[0] = 40;
                out[1] = 45;
                out[2] = 40;
                out[3] = 55;
                out[4] = 30;
                out[6] = 30;
                break;
            case 73:
                out[0] = 50;
                out[1] = 55;
                out[2] = 60;
                out[3] = 55;
                out[4] = 40;
                out[6] = 40;
                break;
            case 74:
                out[1] = 65;
                out[2] = 60;
                out[3] = 65;
                out[5] = 55;
                out[6] = 55;
                break;
            case 75:
                out[0] = 70;
                out[4] = 70;
                out[5] = 70;
                out[6] = 70;
                break;
            case 76:
                out[1] = 75;
                out[2] = 75;
                out[3] = 75;
                out[4] = 80;
                out[5] = 80;
                out[6] = 80;
                break;
            case 77:
                out[0] = 80;
                out[1] = 80;
                out[3] = 75;
                out[4] = 85;
                out[5] = 85;
                out[6] = 85;
                break;
            case 78:
                out[1] = 90;
                out[2] = 90;
                out[4] = 95;
                out[5] = 95;
                out[6] = 95;
                break;
            case 79:
                // Pattern 79 leaves slots 0 to 3 at -1 and sets the last three slots to 200 each.
                // Its goalCount is 3, and its labels read "-1" four times and then "200" three
                // times.
                out[4] = 200;
                out[5] = 200;
                out[6] = 200;
                break;
            default:
                // A pattern outside 0..79 arrives here with all seven slots still -1 from the
                // reset loop above.
                break;
        }
    }
}
