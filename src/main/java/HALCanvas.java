/*
 * Canvas base that switches to full-screen mode and keeps the current width and height in fields.
 */
import javax.microedition.lcdui.Canvas;

abstract class HALCanvas extends Canvas {

    int height;
    int width;

    protected HALCanvas() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }
}
