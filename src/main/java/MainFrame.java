import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

/**
 * The Frame that hosts an applet when the program runs on its own. The applet fills the centre at
 * the given size, and is started once before the frame is shown. The frame is also the applet's
 * stub, with the working directory as code base, so a plain file name resolves there.
 */
public class MainFrame extends Frame implements AppletStub
{
    public Applet applet;

    public MainFrame(String title, Applet applet, int width, int height)
    {
        super(title);
        this.applet = applet;
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(width, height));
        add("Center", applet);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent event)
            {
                MainFrame.this.applet.stop();
                dispose();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
        pack();
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return getCodeBase();
    }

    /**
     * The working directory, as a URL ending in '/' so that relative names resolve inside it.
     */
    public URL getCodeBase()
    {
        try
        {
            return new File(System.getProperty("user.dir")).toURI().toURL();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public String getParameter(String name)
    {
        return null;
    }

    public AppletContext getAppletContext()
    {
        return null;
    }

    /**
     * The frame keeps its size: its layout gives the applet the centre.
     */
    public void appletResize(int width, int height)
    {
    }
}
