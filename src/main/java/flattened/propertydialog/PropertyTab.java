/*
 * Builds one tab by reflecting on a properties class. It fetches the singleton through a static
 * getInstance(), walks the public getters in name order, and adds a row for each getter whose name
 * has a matching one-argument setter. The widgets are collected into two vectors, which callers
 * read through the accessors together with the class.
 */
package flattened.propertydialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.util.Log;

/**
 * One tab of the properties dialog, built from the get/set pairs of a properties class. Each
 * widget's data is its getter method: booleans become check buttons, numbers and strings text
 * fields.
 */
public class PropertyTab {

	private final Class<?> propertyClass;
	private final Vector<Button> buttons = new Vector<Button>();
	private final Vector<Text> textFields = new Vector<Text>();

	public PropertyTab(TabFolder folder, Class<?> propertyClass) {
		this.propertyClass = propertyClass;
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(propertyClass.getSimpleName());
		ScrolledComposite scroll = new ScrolledComposite(folder, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite content = new Composite(scroll, SWT.NONE);
		content.setLayout(new GridLayout(2, false));

		// If getInstance is missing or fails, instance stays null and each later
		// getter.invoke(null) fails and is logged. The value is then null, which shows as an
		// unchecked box or the text "null".
		Object instance = null;
		try {
			instance = propertyClass.getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		Method[] methods = propertyClass.getMethods();
		// getMethods() returns methods in no fixed order, so sorting by name gives a stable,
		// alphabetical row order.
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		for (Method getter : methods) {
			String name = getter.getName();
			// Keeps only no-argument getters with a matching setter: getTtl with setTtl(int) gives
			// the row "Ttl". The bare name "get" is dropped by the length test.
			if (!name.startsWith("get") || name.length() < 4 || getter.getParameterCount() != 0 || !hasSetter(name.substring(3))) {
				continue;
			}
			Class<?> type = getter.getReturnType();
			Object value = null;
			try {
				value = getter.invoke(instance);
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
			if (type == boolean.class) {
				// An empty label fills the first column so that the check button lands in the
				// value column.
				new Label(content, SWT.NONE);
				Button button = new Button(content, SWT.CHECK);
				button.setText(name.substring(3));
				button.setSelection(Boolean.TRUE.equals(value));
				button.setData(getter);
				buttons.add(button);
			} else if (type == long.class || type == int.class || type == short.class || type == double.class
					|| type == float.class || type == String.class) {
				new Label(content, SWT.NONE).setText(name.substring(3));
				Text text = new Text(content, SWT.BORDER);
				text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				text.setText(String.valueOf(value));
				text.setData(getter);
				textFields.add(text);
			}
		}
		scroll.setContent(content);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		// The minimum size is the content's preferred size, so scroll bars appear once the tab is
		// smaller than its rows.
		scroll.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		item.setControl(scroll);
	}

	/**
	 * Matches only the name "set" plus the suffix and a single parameter; the parameter's type is
	 * not compared.
	 */
	private boolean hasSetter(String basicName) {
		for (Method method : propertyClass.getMethods()) {
			if (method.getName().equals("set" + basicName) && method.getParameterCount() == 1) {
				return true;
			}
		}
		return false;
	}

	public Class<?> getPropertyClass() {
		return propertyClass;
	}

	/**
	 * Returns the field itself, so changes made by a caller affect this tab.
	 */
	public Vector<Button> getButtons() {
		return buttons;
	}

	public Vector<Text> getTextFields() {
		return textFields;
	}
}
