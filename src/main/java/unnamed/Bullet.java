/*
 * Wraps a bullet sprite that is loaded from a resource and sized by canvas height, and provides
 * shared static helpers. These are area-averaging image scaling (which Board uses to size its tile
 * strip), word wrapping with '#' breaks, integer percentages and bounded random numbers. Instances
 * keep their position in public posX and posY. The helpers share no state.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Bullet {

    public int posX;
    public int posY;
    public Sprite sprite;
    private Image image;
    private String[] imagePaths = {
            "/res/game/bullet.png"
    };
    private int frameIndex;
    private int width, height;

    public Bullet(int x, int y, int index) {
        try {
            // Canvas heights from 128 to 300 give a 5x5 sprite and heights of 320 or more give
            // 10x10; other heights keep the image's own size. On IOException the stack trace is
            // printed and sprite stays null, while the position is still set.
            image = Image.createImage(imagePaths[frameIndex]);

            // Shrink the bullet image to a fixed size depending on the screen height
            if (RacingGameCanvas.canvasHeight <= 300 && RacingGameCanvas.canvasHeight >= 128) {
                image = scaleImage(image, 5, 5);
            } else if (RacingGameCanvas.canvasHeight >= 320) {
                image = scaleImage(image, 10, 10);
            }
            width = image.getWidth();
            height = image.getHeight();
            sprite = new Sprite(image, width, height);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        frameIndex = 0;

        posX = x;
        posY = y;
    }

    public Bullet() {
    }

    public static int percentOf(int value, int percent) {
        // Integer division truncates, e.g. percentOf(208, 15) = 3120/100 = 31.
        return value * percent / 100;
    }

    /**
     * Scales the image to the given size in pixels by averaging the covered
     * source pixels, weighted by coverage (in 1/16 pixel steps) and alpha.
     */
    public static Image scaleImage(Image a, int scaledWidth, int scaledHeight) {
        // Positions use fixed point with 4 fraction bits, so 16 units equal one source pixel.
        // Example: scaling 10 source columns to 4 gives XRatio 0, 40, 80, 120, 160. Scaled column
        // 1 then spans 40..80, covering source pixel 2 by 8/16, pixels 3 and 4 fully, and pixel 5
        // by 0.
        int srcRgb[] = new int[a.getHeight() * a.getWidth()];
        a.getRGB(srcRgb, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        int scaledRGB[] = new int[scaledWidth * scaledHeight];

        int srcWidth = a.getWidth();

        int shiftWidth = 4;
        //Calculate horizontal scaling ratios.
        int XRatio[] = new int[scaledWidth + 1];
        for (int x = 0; x <= scaledWidth; x++) {
            XRatio[x] = ((x * srcWidth) << shiftWidth) / scaledWidth;
        }

        // Coverage of the first and the last source column of each scaled column.
        int xFirst[] = new int[scaledWidth];
        int xLast[] = new int[scaledWidth];
        for (int ww = 0; ww < scaledWidth; ww++) {
            // A start that falls on a pixel boundary gives xFirst 16, which is full coverage. An
            // end that falls on a boundary gives xLast 0.
            xFirst[ww] = 16 - XRatio[ww] % 16;
            xLast[ww] = XRatio[ww + 1] % 16;
        }

        //Calculate vertical scaling ratios.
        int srcHeight = a.getHeight();
        int YRatio[] = new int[scaledHeight + 1];
        for (int y = 0; y <= scaledHeight; y++) {
            YRatio[y] = ((y * srcHeight) << shiftWidth) / scaledHeight;
        }

        for (int y = 0; y < scaledHeight; y++) {
            int ky1 = YRatio[y];
            int ky2 = YRatio[y + 1];
            int jy1 = ky1 >>> shiftWidth;
            int jy2 = ky2 >>> shiftWidth;
            int qy1 = 16 - ky1 % 16;
            int qy2 = ky2 % 16;
            for (int qxCount = 0; qxCount < scaledWidth; qxCount++) {

                int kx1 = XRatio[qxCount];
                int kx2 = XRatio[qxCount + 1];

                //Calculate the source pixel indices.
                int jx1 = kx1 >>> shiftWidth;
                int jx2 = kx2 >>> shiftWidth;

                int totalWeight = 0, alphaWeight = 0, alpha = 0, red = 0, green = 0, blue = 0;

                // for each row determine qy1 or full or qy2 of the square.
                for (int k = jy1; k <= jy2; k++) {
                    int qy = 16;
                    // When both edges fall inside one source row, as when enlarging, the weight is
                    // their difference. Otherwise the first and last rows get partial weights and
                    // the middle rows get 16.
                    if (jy1 == jy2) {
                        qy = ky2 - ky1;
                    } else if (k == jy1) {
                        qy = qy1;
                    } else if (k == jy2) {
                        qy = qy2;
                    }
                    // Skipping zero coverage also stops the last scaled row from reading row
                    // srcHeight, because its end edge is srcHeight*16 with remainder 0. The qx
                    // check below does the same for the last column.
                    if (qy != 0) {

                        // for each col determine first, full or last coverage of the square
                        for (int p = jx1; p <= jx2; p++) {
                            int qx = 16;
                            if (jx1 == jx2) {
                                qx = kx2 - kx1;
                            } else if (p == jx1) {
                                qx = xFirst[qxCount];
                            } else if (p == jx2) {
                                qx = xLast[qxCount];
                            }

                            if (qx != 0) {
                                int weight = qx * qy;
                                totalWeight += weight;
                                int dstRgb = srcRgb[p + (k * a.getWidth())];
                                // Transparent pixels add to totalWeight but not to alphaWeight, so
                                // they lower the mean alpha without darkening the colour.
                                int pixelAlpha = dstRgb >>> 24;
                                if (pixelAlpha != 0) {
                                    int weightedAlpha = pixelAlpha * weight;
                                    alphaWeight += weightedAlpha;
                                    red += weightedAlpha * (dstRgb >>> 16 & 0xFF);
                                    green += weightedAlpha * (dstRgb >>> 8 & 0xFF);
                                    blue += weightedAlpha * (dstRgb & 0xFF);
                                }
                            }
                        }
                    }
                }
                //Divide the sum by the weighted product sum.
                if (alphaWeight > 0) {
                    // Colours are divided by alphaWeight, which gives an alpha-weighted mean.
                    // Alpha is the mean opacity over the whole covered area. If every covered
                    // pixel is transparent, the result pixel is 0.
                    alpha = alphaWeight / totalWeight;
                    red /= alphaWeight;
                    green /= alphaWeight;
                    blue /= alphaWeight;
                }
                //Update the RGB in the scaled image.
                scaledRGB[qxCount + (y * scaledWidth)] = (alpha << 24) | (red << 16) | (green << 8) | blue;
            }
        }

        // The final true keeps the computed alpha channel in the new image.
        return Image.createRGBImage(scaledRGB, scaledWidth, scaledHeight, true);
    }

    public static String[] wrapText(String text, Font f, int wid) {

        // Words are split at single spaces and placed greedily, and five pixels are kept back from
        // wid. A word that would push a non-empty line past the width starts a new line, so an
        // over-long word stands alone on its line. If the next word begins with '#', the current
        // word ends its line and the '#' is skipped, e.g. "Hello #World" gives "Hello" and
        // "World".
        wid -= 5;
        Vector lines;


        lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        int end = text.indexOf(' ');
        String nextChar = "";
        String IS_NEW_LINE = "#";
        if (end == -1)
            end = text.length();
        int currWidth = 0;
        final int spWidth = f.stringWidth(" ");
        while (end != -1) {
            String w = text.substring(start, end);
            nextChar = "";
            // The '#' check only runs when the space lies more than three characters before the
            // end of the text.
            if (end < text.length() - 3) {
                nextChar = text.substring(end + 1, end + 2);
            }

            nextChar.trim();
            int width = f.stringWidth(w);
            currWidth += width;
            if (line.length() > 0) {
                currWidth += spWidth;
            }
            if ((line.length() > 0 && currWidth > wid) || (IS_NEW_LINE.equalsIgnoreCase(nextChar))) {
                if (IS_NEW_LINE.equalsIgnoreCase(nextChar)) {
                    if (line.length() > 0) {
                        line.append(' ');
                    }
                    line.append(w);
                }
                lines.addElement(line.toString());
                line.setLength(0);
                if (!IS_NEW_LINE.equalsIgnoreCase(nextChar))
                    line.append(w);
                // The new line starts with the moved word's width, or empty after a forced break.
                currWidth = IS_NEW_LINE.equalsIgnoreCase(nextChar) ? 0 : width;
            } else {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(w);
            }
            // end is set to the text length when no space remains, so this is the only exit from
            // the loop.
            if (end == text.length()) break;
            if (IS_NEW_LINE.equalsIgnoreCase(nextChar)) {
                start = end + 2;
            } else {
                start = end + 1;
            }
            end = text.indexOf(' ', start);
            if (end == -1)
                end = text.length();
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }


        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static int randomInRange(int startRange, int endRange) {
        Random ran = new Random();
        // The result runs from startRange up to, but not including, endRange. Equal bounds make
        // the modulus zero and throw ArithmeticException.
        return startRange + Math.abs(ran.nextInt()) % (endRange - startRange);
    }
}
