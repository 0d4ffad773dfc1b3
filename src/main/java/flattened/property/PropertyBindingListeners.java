/*
 * Creates the apply and cancel listeners for the property dialog. Apply first asks for
 * confirmation. For each PropertyTab it then reads the getter Method stored as data on every
 * Button and Text, derives the matching setter name and invokes that setter by reflection on the
 * object returned by the property class's static getInstance. A failure on one widget shows a
 * message, clears the success flag and moves on to the next widget. The dialog closes only if
 * every widget was applied. Cancel closes the dialog without applying anything.
 */
package flattened.property;

import flattened.propertydialog.PropertyDialog;
import flattened.propertydialog.PropertyTab;
import flattened.search.SearchMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.util.Log;

/**
 * This factory creates specific binding listeners.
 */
public class PropertyBindingListeners {

	/**
	 * Create a new {@link SelectionListener} for applying the new properties.
	 */
	public static SelectionListener createPropertyApplyListener(final Vector<PropertyTab> allPropTabs)
	{
		return new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean success = true;
				// A result of 0 means the user confirmed. Any other result applies nothing and
				// leaves the dialog open.
				if(SearchMode.confirmApply() == 0){
					/*
					 * Iterate all PropertyTabs.
					 */
					for(PropertyTab tab : allPropTabs){
						Class<?> propClass = tab.getPropertyClass();
						/*
						 * Process all Buttons.
						 */
						Vector<Button> buttons = tab.getButtons();
						for(Button but : buttons){
							Method meth = (Method)but.getData();
							// The first three characters of the getter's name are replaced by
							// "set": a getter getFoo maps to setFoo.
							String basicName = meth.getName().substring(3);
							String setterName = "set" + basicName;
							Method setterMeth = null;
							Method instanceMethod = null;
							try{
								// Button setters must take a primitive boolean exactly; a setter
								// declared with a Boolean object parameter is not found and ends
								// in the NoSuchMethodException branch.
								setterMeth 		= propClass.getMethod(setterName, new Class[]{Boolean.TYPE});
								instanceMethod 	= propClass.getMethod("getInstance");
								boolean value = but.getSelection();
								// getInstance is invoked with a null target, so it has to be
								// static. The instance is fetched again for each widget.
								setterMeth.invoke(instanceMethod.invoke(null), value);
							}catch(SecurityException f){
								success = false;
								SearchMode.showError(f.getMessage() + ": " + "Value could not be changed.");
								Log.printStackTrace(f);
							}catch(NoSuchMethodException f){
								success = false;
								SearchMode.showError(f.getMessage() + ": " + "Value could not be changed.");
								Log.printStackTrace(f);
							}catch(IllegalArgumentException f){
								success = false;
								SearchMode.showWarning("Invalid value", basicName + ": " + f.getMessage());
							}catch(IllegalAccessException f){
								success = false;
								SearchMode.showError(f.getMessage() + ": " + "Value could not be changed.");
								Log.printStackTrace(f);
							}catch(InvocationTargetException f){
								success = false;
								SearchMode.showError(f.getMessage() + ": " + "Value could not be changed.");
								Log.printStackTrace(f);
							}
						}
						/*
						 * Process all Texts.
						 */
						Vector<Text> textFields = tab.getTextFields();
						for(Text text : textFields){
							Method meth = (Method)text.getData();
							String basicName = meth.getName().substring(3);
							String setterName = "set" + basicName;
							// Text setters are matched by name alone, taking the first public
							// method of that name. If several overloads exist, which one is used
							// depends on the unspecified order returned by getMethods.
							Method[] allMethods = propClass.getMethods();
							Method setterMeth = null;
							for(Method method : allMethods){
								if(method.getName().equals(setterName)){
									setterMeth = method;
									break;
								}
							}
							// If no setter of that name exists, the text field is skipped without
							// changing the success flag.
							if(setterMeth != null){
								Class[] paramTypes  = setterMeth.getParameterTypes();
								/*
								 * Process all primitive datatypes.
								 */
								Class<?> paramType = paramTypes[0];
								try{
									Method instanceMethod = propClass.getMethod("getInstance");
									if(paramType.isPrimitive()){
										if(long.class.equals(paramType)){
											// NumberFormatException is a subclass of
											// IllegalArgumentException, so text such as "12a" for
											// a numeric setter ends in the warning branch below,
											// which names the field.
											long value = Long.parseLong(text.getText());
											setterMeth.invoke(instanceMethod.invoke(null), value);
										}
										else if(int.class.equals(paramType)){
											int value = Integer.parseInt(text.getText());
											setterMeth.invoke(instanceMethod.invoke(null), value);
										}
										else if(short.class.equals(paramType)){
											short value = Short.parseShort(text.getText());
											setterMeth.invoke(instanceMethod.invoke(null), value);
										}
										else if(double.class.equals(paramType)){
											double value = Double.parseDouble(text.getText());
											setterMeth.invoke(instanceMethod.invoke(null), value);
										}
										else if(float.class.equals(paramType)){
											float value = Float.parseFloat(text.getText());
											setterMeth.invoke(instanceMethod.invoke(null), value);
										} else{
											if(Log.isDebug()){
												Log.debug("Primitiv : " + paramType + basicName);
											}
										}
									} else if(paramType.isInstance(new String())){
										String value = text.getText();
										// Typing "null" in any letter case passes a null reference
										// to the setter instead of the literal text.
										if(value.equalsIgnoreCase("null")){
											value = null;
										}
										setterMeth.invoke(instanceMethod.invoke(null), value);
									} 
								}catch(SecurityException f){
									success = false;
									SearchMode.showError(f.getMessage() + ": " + "Value could not be changed.");
									Log.printStackTrace(f);
								}catch(NoSuchMethodException f){
									success = false;
									SearchMode.showError(f.getMessage() + ": " + "Value could not be changed.");
									Log.printStackTrace(f);
								}catch(IllegalArgumentException f){
									success = false;
									SearchMode.showWarning("Invalid value", basicName + ": " + f.getMessage());
								}catch(IllegalAccessException f){
									success = false;
									SearchMode.showError(f.getMessage() + ": " + "Value could not be changed.");
									Log.printStackTrace(f);
								}catch(InvocationTargetException f){
									success = false;
									SearchMode.showError(f.getMessage() + ": " + "Value could not be changed.");
									Log.printStackTrace(f);
								} 
							}
						}
					}											
				} else{
					success=false;
				}

				// A single failed widget keeps the dialog open, but the setters that succeeded
				// before it have already taken effect.
				if(success){
					PropertyDialog.getInstance().close();
				}

			}
		};
	}


	/**
	 * Closes the dialog without invoking any setter, so values typed so far are dropped.
	 */
	public static SelectionListener createPropertyCancelListener(){
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PropertyDialog.getInstance().close();
			}
		};
	}

}
