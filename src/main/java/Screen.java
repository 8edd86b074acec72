/*
 * Defines the update, paint, sub-mode and release calls that every screen object implements.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen
{

    void update();

    void paint( Graphics g );

    void setMode( byte mode );

    void release();
}
