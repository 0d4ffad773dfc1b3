package flattened.help;

import flattened.util.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.ResourceLoader;
import org.minovel.jmeds.util.Log;
import flattened.config.ExplorerConfig;

/**
 * Builds and opens a help viewer from its constructor. The window has a navigation bar (Home,
 * back, forward, address, Stop, Refresh), an embedded browser, and a status bar with text and
 * progress. The static shell and isWindowOpen are shared by all instances: each new window
 * overwrites shell, setActive acts on it, and isWindowOpen is set true only after a successful
 * open and false again on disposal. The home page is the bundled introduction page. It is loaded
 * directly from a file URL, or, when packaged in a jar, after the html folder is extracted under
 * resources/ in the working directory.
 */
public class HelpWindow {
	/**
	 * Holds the most recently constructed window. It is null until the first constructor runs, so
	 * setActive called before then throws a NullPointerException.
	 */
	private static Shell shell = null;
	private Browser browser;
	private Text addressField;
	private Text statusField;
	private ProgressBar progressBar;
	/**
	 * Callers should check this flag before calling setActive, since the shell it acts on may
	 * already be disposed.
	 */
	public static boolean isWindowOpen = false;
	/**
	 * homeUrl stays null when the help resource is neither a file nor a jar URL, or when decoding
	 * fails.
	 */
	private String homeUrl = null;

	public HelpWindow(int style) {
		// The window is parented to whichever shell is active at construction. With no active
		// shell, the parent is null and the window is top-level.
		shell = new Shell(DPWSExplorer3.display.getActiveShell(), style);
		createContents();
	}
	
	private void createContents() {
		shell.setLayout(new FillLayout());
		
		final Composite composite = new Composite(shell, SWT.NONE);
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.makeColumnsEqualWidth = true;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		compositeLayout.verticalSpacing = 0;
		composite.setLayout(compositeLayout);

		Group groupNavigation = new Group(composite, SWT.NULL);
		GridLayout navigationLayout = new GridLayout();
		// The six columns match the six children in creation order: Home, back, forward, address
		// field, Stop, Refresh.
		navigationLayout.numColumns = 6;
		groupNavigation.setLayout(navigationLayout);
		GridData navigationData = new GridData();
		navigationData.grabExcessHorizontalSpace = true;
		navigationData.horizontalAlignment = GridData.FILL;
		navigationData.verticalAlignment = GridData.FILL;
		groupNavigation.setLayoutData(navigationData);
		groupNavigation.setText("Navigation");

		final Button buttonHome = new Button(groupNavigation, SWT.PUSH
				| SWT.CENTER);
		buttonHome.setText("Home");
		buttonHome.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// homeUrl is read when the button is clicked, so it picks up the value resolved
				// later in createContents.
				browser.setUrl(homeUrl);
			}
		});

		final Button buttonBack = new Button(groupNavigation, SWT.PUSH
				| SWT.CENTER);
		buttonBack.setText("<");
		buttonBack.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browser.back();
			}
		});

		final Button buttonForward = new Button(groupNavigation, SWT.PUSH
				| SWT.CENTER);
		buttonForward.setText(">");
		buttonForward.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browser.forward();
			}
		});

		addressField = new Text(groupNavigation, SWT.BORDER);
		GridData addressData = new GridData();
		addressData.horizontalAlignment = GridData.FILL;
		addressData.grabExcessHorizontalSpace = true;
		addressData.verticalAlignment = GridData.FILL;
		// The address field is the only column that grabs extra width, so it stretches when the
		// window is resized.
		addressField.setLayoutData(addressData);
		addressField.addKeyListener(new KeyListener() {
			// pressing enter loads the typed address
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				// Enter arrives as '\r'. The typed text is passed to the browser unchanged.
				if (e.character == '\r') {
					browser.setUrl(addressField.getText());
				}
			}

		});

		final Button buttonStop = new Button(groupNavigation, SWT.PUSH
				| SWT.CENTER);
		buttonStop.setText("Stop");
		buttonStop.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browser.stop();
			}
		});

		final Button buttonRefresh = new Button(groupNavigation, SWT.PUSH
				| SWT.CENTER);
		buttonRefresh.setText("Refresh");
		buttonRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browser.refresh();
			}
		});

		// If no browser can be created, the shell is disposed and the method returns here;
		// isWindowOpen stays false.
		try {
			browser = new Browser(composite, ExplorerConfig.browserStyle());
		} catch (SWTError e) {
			Log.printStackTrace(e);
			shell.dispose();
			return;
		}
		
		GridData browserLData = new GridData();
		browserLData.grabExcessHorizontalSpace = true;
		browserLData.horizontalAlignment = GridData.FILL;
		browserLData.grabExcessVerticalSpace = true;
		browserLData.verticalAlignment = GridData.FILL;
		browser.setLayoutData(browserLData);
		browser.addProgressListener(new ProgressListener() {
			public void changed(ProgressEvent event) {
				// A total of 0 means no progress figures are available, so the bar is hidden and
				// the address field is synced instead. Example: current 3 of total 10 sets the bar
				// to maximum 10 and selection 3.
				if (event.total != 0) {
					// The progress bar and status field are created after the browser starts
					// loading, so the listeners guard against them still being null.
					if (progressBar != null) {
						progressBar.setVisible(true);
						progressBar.setMaximum(event.total);
						progressBar.setMinimum(0);
						progressBar.setSelection(event.current);
					}
				} else {
					if (progressBar != null) {
						progressBar.setVisible(false);
					}
					addressField.setText(browser.getUrl());
				}
			}

			public void completed(ProgressEvent event) {
				// Syncing on completion keeps the address field showing the page actually reached,
				// including after link clicks or back and forward.
				addressField.setText(browser.getUrl());
				if (progressBar != null) {
					progressBar.setVisible(false);
				}
			}
		});
		browser.addStatusTextListener(new StatusTextListener() {
			public void changed(StatusTextEvent event) {
				if (statusField != null) {
					statusField.setText(event.text);
				}
			}
		});

        // Obtain the local URL if existent.
        URL url = ResourceLoader.loadResource("html/help/introduction.htm");

        // Extract or show directly via file URL.
        if (url.getProtocol().equals("file")) {
            homeUrl = url.toString();
        } else if (url.getProtocol().equals("jar")) {
            try
            {
                // Decoding turns escapes such as %20 into spaces, so the path can be used as a
                // file name.
                String sURL = URLDecoder.decode(url.toString(),"UTF-8");
                
                // Extract the filepath of the jar file.
                String jarFilename = sURL.substring(0, sURL.lastIndexOf(".jar!"));
                jarFilename = jarFilename.substring(jarFilename.indexOf("/")) + ".jar";
                
                // The html folder is extracted to resources/html in the working directory.
                FileUtils.extractJarResources(jarFilename, "html/", "resources/");
                String absPath= "resources/html/help/introduction.htm";
                // The path is relative, so it resolves against the working directory, where the
                // extraction above wrote it.
                File file = new File(absPath.substring(absPath.indexOf("resources"))); //$NON-NLS-1$
                if (file != null) homeUrl = file.getAbsolutePath();
            } catch (UnsupportedEncodingException e1) {
                Log.printStackTrace(e1);
            }
        }
		
		// This starts loading before the status bar exists, so progress events may arrive before
		// it is created.
		browser.setUrl(homeUrl);

		final Composite compositeStatus = new Composite(composite, SWT.NONE);
		GridLayout statusLayout = new GridLayout();
		statusLayout.numColumns = 2;
		compositeStatus.setLayout(statusLayout);
		GridData statusData = new GridData();
		statusData.grabExcessHorizontalSpace = true;
		statusData.horizontalAlignment = GridData.FILL;
		statusData.verticalAlignment = GridData.FILL;
		compositeStatus.setLayoutData(statusData);

		statusField = new Text(compositeStatus, SWT.READ_ONLY);
		GridData statusFieldData = new GridData();
		statusFieldData.horizontalAlignment = GridData.FILL;
		statusFieldData.grabExcessHorizontalSpace = true;
		statusFieldData.verticalAlignment = GridData.FILL;
		statusField.setLayoutData(statusFieldData);

		progressBar = new ProgressBar(compositeStatus, SWT.NONE);
		GridData progressBarLData = new GridData();
		progressBarLData.horizontalAlignment = GridData.FILL;
		progressBarLData.grabExcessVerticalSpace = true;
		progressBarLData.verticalAlignment = GridData.FILL;
		progressBar.setLayoutData(progressBarLData);

		// Layout runs once all children exist, so the grid sizes the bar, browser and status row
		// together.
		shell.layout();

		shell.setText("DPWS Explorer 3.3 Online Help");

		Image Image16 = new Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program16.png"));
		Image Image32 = new Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program32.png"));
		shell.setImages(new Image[] { Image16, Image32 });
		// Clears the flag and frees the icons on every disposal of the shell, including when the
		// user closes the window.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				isWindowOpen = false;
				Image16.dispose();
				Image32.dispose();
			}
		});

		shell.setSize(800, 600);
		shell.open();

		// This is reached only after open. The early return when no browser can be created skips
		// it.
		isWindowOpen = true;
	}

	/**
	 * Activates the most recently created help window, which the static shell field holds.
	 */
	public static void setActive() {
		shell.setActive();
	}

}
