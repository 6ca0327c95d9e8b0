/*
 * Shows a modal text screen over the game and blocks until the player closes it, returning a
 * selection code. show builds a Dialog, hangs it on the canvas as dialog and runs runLoop. runLoop
 * ticks updateMode for each 80 ms of accumulated frame time, repaints only after a tick, then
 * drains key events in handleKeys. The constructor fixes every layout value once, from the layout
 * type and the height of the wrapped text, and paint reads them together with scrollOffset. Scroll
 * keys set the static pendingAction, which updateMode keeps applying on each tick until the next
 * key event clears it.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Dialog {
    /**
     * Result returned by show. It stays 0 unless screen type 1 gets a soft key, which sets 1 or 2.
     */
    public int selection = 0;
    public GameCanvas canvas;
    public int screenType = 0;
    public int layoutType = 0;
    public BitmapFont textRenderer;
    public char[] text = new char[0];
    /**
     * Line table from wrapText for textWidth; its length is the line count used for the scroll
     * limits.
     */
    public short[][] lines;
    public char[] title = new char[0];
    public int marginX = 0;
    public int titleHeight = 0;
    public int contentWidth = 0;
    public int contentHeight = 0;
    public int titleY = 0;
    public int bottomY = 0;
    public int scrollbarWidth = 0;
    public int scrollbarSteps = 0;
    public int textX = 0;
    public int textY = 0;
    public int textWidth = 0;
    public int textHeight = 0;
    public int footerY = 0;
    /**
     * Static, so shared by every dialog: 1 scrolls up, 2 scrolls down, -1 does nothing. The
     * constructor resets it so a held scroll from an earlier dialog does not carry over.
     */
    public static int pendingAction = -1;
    public boolean scrollable = false;
    /**
     * Pixels scrolled, kept between 0 and (lines.length - visibleLines) times the pitch lineHeight
     * + lineGap.
     */
    public int scrollOffset = 0;
    public int visibleLines = 0;
    /**
     * Soft-key bit mask, cut to a byte. Bit 1 lets the first soft key close screens 0 and 3, and
     * bit 2 lets the second close screens 0 and 1. The mask is also passed to drawSoftKeys.
     */
    public int options;
    private boolean running;

    private Dialog(int screenType, int layoutType, char[] text, char[] title, BitmapFont bitmapFont, GameCanvas gameCanvas, int options) {
        this.screenType = screenType;
        this.layoutType = layoutType;
        this.text = text;
        this.title = title;
        this.options = (byte) options;
        this.textRenderer = bitmapFont;
        this.canvas = gameCanvas;
        switch (layoutType) {
            case 0:
                this.marginX = 0;
                this.titleHeight = 0;
                break;
            case 1:
            case 2:
                this.marginX = 0;
                this.titleHeight = 23;
                break;
        }
        // With both margins 0 the content fills the 240 px width. The height leaves 20 px below
        // and titleHeight above, so layout 0 gives 412 and layouts 1 and 2 give 389; bottomY comes
        // out as 400 in both cases.
        this.contentWidth = 240 - (this.marginX * 2);
        this.contentHeight = (432 - this.titleHeight) - 20;
        this.titleY = this.titleHeight + 12;
        this.bottomY = (this.titleHeight + this.contentHeight) - 12;
        this.scrollbarWidth = 10;
        this.scrollbarSteps = this.scrollbarWidth >> 1;
        this.textX = this.marginX + 12;
        // Text starts 12 px below the up-arrow rows: titleY + 5 + 12, which is 29 for layout 0 and
        // 52 for the titled layouts.
        this.textY = this.titleY + this.scrollbarSteps + 12;
        this.textWidth = this.contentWidth - 24;
        // Takes off 24 px of padding, both arrow areas and another 24 px: 412 - 58 = 354 for
        // layout 0 and 389 - 58 = 331 otherwise.
        this.textHeight = (this.contentHeight - 24) - (this.scrollbarSteps * 2);
        this.textHeight -= 24;
        this.lines = bitmapFont.wrapText(text, this.textWidth);
        // Pixel height of the wrapped block: each line takes lineHeight + lineGap, minus the gap
        // after the last line. Example: 10 lines of height 14 with gap 2 give 158.
        int length = (this.lines.length * (bitmapFont.lineHeight + bitmapFont.lineGap)) - bitmapFont.lineGap;
        pendingAction = -1;
        if (length > this.textHeight) {
            this.scrollable = true;
        }
        // Full rows that fit; paint draws one extra row so a partly scrolled row at the bottom is
        // still filled.
        this.visibleLines = this.textHeight / (bitmapFont.lineHeight + bitmapFont.lineGap);
        switch (layoutType) {
            case 2:
                // Shift binds looser than minus, so this adds (textHeight - length - 24) / 2. That
                // centres the text together with the 8 px gap and the 16 px input footer. Example:
                // 331 and 158 give +74, and footerY then sits 8 px under the text.
                this.textY += ((this.textHeight - length) - 16) - 8 >> 1;
                this.footerY = this.textY + length + 8;
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 432);
        if (this.layoutType == 0) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 240, 432);
        } else {
            GameCanvas.drawBackground(graphics);
        }
        // The title is drawn across the full width, in a 20 px band that starts at y = 3.
        if (this.title != null && !this.title.equals("")) {
            this.textRenderer.drawTextChars(graphics, this.title, 0, 3, 240, 20, 3);
        }
        // Clips to the text area plus 4 px above textY, so lines shifted up while scrolling cannot
        // draw over the title or the arrows.
        graphics.setClip(0, this.textY - 4, 240, this.textHeight + 4);
        switch (this.screenType) {
            case 0:
            case 1:
            case 2:
                if (this.scrollable) {
                    this.textRenderer.drawLines(graphics, this.text, this.lines, this.textX, this.textY - (this.scrollOffset % (this.textRenderer.lineHeight + this.textRenderer.lineGap)), this.textWidth, 1, this.scrollOffset / (this.textRenderer.lineHeight + this.textRenderer.lineGap), this.visibleLines + 1);
                    break;
                } else {
                    this.textRenderer.drawTextChars(graphics, this.text, this.textX, this.textY, this.textWidth, this.textHeight, 3);
                    break;
                }
            case 3:
                // Screen type 3 ignores scrolling and draws the whole text with flag 17 instead of
                // 3.
                this.textRenderer.drawTextChars(graphics, this.text, this.textX, this.textY, this.textWidth, this.textHeight, 17);
                break;
        }
        graphics.setClip(0, 0, 240, 432);
        switch (this.screenType) {
            case 3:
                // The input box starts at x = 12, spans 215 px and is 16 px tall; it shows the
                // shared input buffer.
                int length = 228 - 13;
                graphics.drawRect(12, this.footerY, length, 15);
                this.textRenderer.drawText(graphics, GameCanvas.input.textBuffer.toString(), 12, this.footerY, length + 1, 16, 3);
                break;
        }
        if (this.scrollable) {
            graphics.setColor(-16777216);
            // Each arrow is built from scrollbarSteps rows that narrow by 2 px (10, 8, 6, 4, 2)
            // and are centred at x = 120. The down arrow narrows downward from bottomY - 5, and
            // the up arrow narrows upward toward titleY.
            for (int i = 0; i < this.scrollbarSteps; i++) {
                int width = this.scrollbarWidth - (2 * i);
                int left = (240 - width) >> 1;
                // The down arrow shows only while more than 2 px remain to scroll, and the up
                // arrow only while scrollOffset is 2 or more. Both match the 2 px scroll step.
                if (this.scrollOffset + 2 < (this.lines.length - this.visibleLines) * (this.textRenderer.lineHeight + this.textRenderer.lineGap)) {
                    graphics.drawLine(left, (this.bottomY - this.scrollbarSteps) + i, (left + width) - 1, (this.bottomY - this.scrollbarSteps) + i);
                }
                if (this.scrollOffset - 2 >= 0) {
                    graphics.drawLine(left, ((this.titleY + this.scrollbarSteps) - i) - 1, (left + width) - 1, ((this.titleY + this.scrollbarSteps) - i) - 1);
                }
            }
        }
        if (this.screenType != 2) {
            GameCanvas.drawSoftKeys(graphics, this.options);
        }
    }

    public static int show(int screenType, int layoutType, char[] text, char[] title, BitmapFont bitmapFont, GameCanvas gameCanvas, int options) {
        // Set on the canvas before the blocking loop starts. It is cleared once selection has been
        // read, so the following gc can collect the dialog.
        gameCanvas.dialog = new Dialog(screenType, layoutType, text, title, bitmapFont, gameCanvas, options);
        gameCanvas.dialog.runLoop();
        int selection = gameCanvas.dialog.selection;
        gameCanvas.dialog = null;
        System.gc();
        return selection;
    }

    /**
     * Runs once per 80 ms tick, so a held scroll key moves 2 px per tick. On screen type 3 the
     * soft-key mask follows the input length: empty gives 2, one or two chars give 8, and three or
     * more give 9. The first soft key (bit 1) can therefore close the dialog only once three chars
     * are typed.
     */
    private void updateMode() {
        if (this.scrollable) {
            if (pendingAction == 1) {
                scrollUp();
            } else if (pendingAction == 2) {
                scrollDown();
            }
        }
        switch (this.screenType) {
            case 3:
                if (GameCanvas.input.textBuffer.length() == 0) {
                    this.options = (byte) 2;
                    return;
                } else if (GameCanvas.input.textBuffer.length() < 3) {
                    this.options = (byte) 8;
                    return;
                } else {
                    if (GameCanvas.input.textBuffer.length() >= 3) {
                        this.options = (byte) 9;
                        return;
                    }
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Drains every queued input event. Each event clears pendingAction first, so a scroll repeats
     * only until the next event arrives. Once the queue is empty, currentType is set to -100.
     */
    private void handleKeys() {
        char readChar;
        if (GameCanvas.input == null) {
            return;
        }
        while (GameCanvas.input.changed) {
            pendingAction = -1;
            readChar = GameCanvas.input.readChar();
            switch (GameCanvas.input.currentType) {
                case 0:
                    switch (readChar) {
                        case 0:
                            // Screen type 2 has no case here, so these keys do not end it. Screen
                            // type 1 ends on the first soft key with selection 1.
                            switch (this.screenType) {
                                case 0:
                                case 3:
                                    if ((this.options & 1) == 1) {
                                        this.running = false;
                                    }
                                    break;
                                case 1:
                                    this.selection = 1;
                                    this.running = false;
                                    break;
                            }
                            // Both soft keys reset GameCanvas.type and set needToRunMiddle, whatever the screen.
                            GameCanvas.type = (byte) 0;
                            GameCanvas.needToRunMiddle = true;
                            break;
                        case 1:
                            switch (this.screenType) {
                                case 0:
                                    if ((this.options & 2) == 2) {
                                        this.running = false;
                                    }
                                    break;
                                case 1:
                                    this.selection = 2;
                                    if ((this.options & 2) == 2) {
                                        this.running = false;
                                    }
                                    break;
                                case 3:
                                    // On screen type 3 the second soft key erases one char, and it
                                    // closes the dialog once the buffer is already empty.
                                    deleteLastChar();
                                    break;
                            }
                            GameCanvas.type = (byte) 0;
                            GameCanvas.needToRunMiddle = true;
                            break;
                        case 5:
                        // Key code 5 or digit '2' scrolls up and 6 or '8' scrolls down, by 2 px at
                        // once; pendingAction keeps the scroll going on later ticks.
                        case '2':
                            if (this.scrollable) {
                                pendingAction = 1;
                                scrollUp();
                                break;
                            } else {
                                break;
                            }
                        case 6:
                        case '8':
                            if (this.scrollable) {
                                pendingAction = 2;
                                scrollDown();
                                break;
                            } else {
                                break;
                            }
                    }
                    break;
                case 1:
                    pendingAction = -1;
                    break;
            }
        }
        GameCanvas.input.currentType = -100;
    }

    private void deleteLastChar() {
        if (GameCanvas.input.textBuffer.length() > 0) {
            GameCanvas.input.textBuffer.deleteCharAt(GameCanvas.input.textBuffer.length() - 1);
        } else {
            this.running = false;
        }
    }

    private void scrollDown() {
        this.scrollOffset += 2;
        // Clamps at the last full page, (lines - visibleLines) * pitch. Example: 30 lines with 20
        // visible at pitch 16 give 160.
        if (this.scrollOffset >= (this.lines.length - this.visibleLines) * (this.textRenderer.lineHeight + this.textRenderer.lineGap)) {
            this.scrollOffset = (this.lines.length - this.visibleLines) * (this.textRenderer.lineHeight + this.textRenderer.lineGap);
        }
    }

    private void scrollUp() {
        this.scrollOffset -= 2;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
    }

    /**
     * Fixed-step loop: frame time builds up in accumulator and each full 80 ms runs one
     * updateMode. Example: 170 ms pending gives two ticks and leaves 10.
     */
    private void runLoop() {
        GameCanvas.input.release();
        GameCanvas.lastTime = System.currentTimeMillis();
        // Zeroed so time left over from before the dialog does not fire a burst of ticks at once.
        GameCanvas.accumulator = 0;
        this.running = true;
        while (this.running && GameCanvas.running) {
            GameCanvas.updated = false;
            GameCanvas.accumulator = (int) (GameCanvas.accumulator + GameCanvas.getFrameDelta());
            // Stops ticking as soon as the dialog has ended.
            while (GameCanvas.accumulator > 80 && this.running) {
                GameCanvas.updated = true;
                updateMode();
                GameCanvas.accumulator -= 80;
            }
            // Repaints only after a tick, so passes with no tick just sleep and poll the keys.
            if (GameCanvas.updated) {
                this.canvas.repaint();
                this.canvas.serviceRepaints();
            }
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Keys are read after drawing, so a close takes effect at the very next loop test.
            handleKeys();
        }
        GameCanvas.input.release();
    }
}
