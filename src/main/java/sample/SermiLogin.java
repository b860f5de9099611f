/*
 * Opens a full-screen embedded Edge browser on the token endpoint of the environment given on the
 * command line, waits for the callback page, takes the first token-like element in its body and
 * prints it as a one-item JSON array. main sets the two static fields before launch, and start
 * reads them. Only the SWT shell is shown; the JavaFX stage is never used.
 */
package sample;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SermiLogin extends Application {

	static String user;
	static String environment;

	@Override
	public void start(Stage primaryStage) throws Exception {

		try {

			Display display = new Display();
			Shell shell = new Shell(display);
			Rectangle windowSize = display.getPrimaryMonitor().getBounds();
			Point topLeft = new Point(0, windowSize.y);
			shell.setLocation(topLeft);
			shell.setBounds(windowSize);

			final Browser browser = new Browser(shell, SWT.EDGE);
			browser.setBounds(windowSize);
			browser.setUrl(
					environment + "/sermi/getSermiToken?userId=" + user);
			shell.open();

			// Fires on every finished page load, but only a page whose URL holds the callback code
			// is scraped.
			browser.addProgressListener(new ProgressListener() {

				@Override
				public void changed(ProgressEvent event) {

				}

				@Override
				public void completed(ProgressEvent event) {
					if (browser.getUrl().contains("getSermiTokenCallback?code=")) {
						Document document = Jsoup.parse(browser.getText());
						Elements content = document.select("body").first().children();
						// Print the first element that looks like a bare token and close the window
						for (Element element : content) {
							// An element qualifies only if its text is non-empty, has no space and
							// none of the listed error words; the first match is printed.
							if (!element.text().isEmpty()) {
								if (!element.text().contains("error")
										&& !element.text().contains("Code folding")
										&& !element.text().contains("Error")
										&& !element.text().contains(" ")) {
									System.out.println("[{\"token\": \"" + element.text() + "\"}]");
									display.dispose();
									break;
								}
							}
						}
					}

				}
			});

			// Runs until the shell is closed by the user or disposed along with the display after
			// a token is printed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			display.dispose();

			Platform.exit();

		} catch (Exception ex) {
			System.out.println("EXCEPTION: " + ex);
			if (Display.getCurrent() != null)
				Display.getCurrent().dispose();
			Platform.exit();
		}
	}

	public static void main(String[] args) {
		for (String arg : args) {
			if (arg.contains("username")) {
				// Keeps everything after the first colon, so "username:abc" gives "abc"; without a
				// colon indexOf is -1 and the whole argument is kept.
				user = arg.substring(arg.indexOf(':') + 1);
			}
			if (arg.contains("environment")) {
				environment = arg.substring(arg.indexOf(':') + 1);
			}
		}
		launch(args);
	}
}
