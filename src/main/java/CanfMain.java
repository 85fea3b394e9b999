/*
 * アプレットのホスト(ブラウザ、アプレットビューア)の代わりをする起動クラスです。
 * Stand-in for the applet host, and no more: it puts one canfield in a Frame, gives it its stub and
 * context, calls init() and start(), and stop() and destroy() when the window closes. getCodeBase()
 * is the folder or jar that holds trump.gif and back.gif; the methods canfield never reaches stay
 * trivial.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class CanfMain extends Frame implements AppletStub, AppletContext {

	private static final long serialVersionUID = 1L;

	final canfield applet = new canfield();

	public CanfMain(){
		super("CANFIELD");
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(720, 560));
		add(applet);
		// pack() makes the peer that createImage needs, and leaves the title bar above the buttons.
		pack();
		// As a browser does, the applet stays hidden during init(), since paint() reads gfix.
		applet.setVisible(false);
		applet.init();
		applet.setVisible(true);

		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				applet.stop();
				applet.destroy();
				dispose();
				System.exit(0);
			}
		});
	}

	public static void main(String[] args){
		// Built on the event thread, so that no paint reaches canfield before init() has run.
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				CanfMain frame = new CanfMain();
				frame.setVisible(true);
				frame.applet.start();
			}
		});
	}

	/** AppletStub **/
	public boolean isActive(){ return true; }
	public URL getDocumentBase(){ return getCodeBase(); }
	public URL getCodeBase(){
		try{
			return new URL(CanfMain.class.getResource("trump.gif"), ".");
		}catch(MalformedURLException e){
			throw new IllegalStateException(e);
		}
	}
	public String getParameter(String name){ return null; }
	public AppletContext getAppletContext(){ return this; }
	public void appletResize(int width, int height){}

	/** AppletContext **/
	public Image getImage(URL url){ return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url){ return null; }
	public Applet getApplet(String name){ return null; }
	public Enumeration<Applet> getApplets(){ return Collections.emptyEnumeration(); }
	public void showDocument(URL url){}
	public void showDocument(URL url, String target){}
	public void showStatus(String status){}
	public void setStream(String key, InputStream stream){}
	public InputStream getStream(String key){ return null; }
	public Iterator<String> getStreamKeys(){ return Collections.emptyIterator(); }
}
