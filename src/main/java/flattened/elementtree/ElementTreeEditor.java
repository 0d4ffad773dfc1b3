/*
 * Builds and maintains the editable rows of an SWT tree that mirrors a schema-typed element, its
 * attributes and its nested all, sequence and choice models. The constructor walks the structure
 * through buildItem, addElement and addModel, which call each other recursively. buildItem makes
 * one row and attaches its in-cell controls: '+' and '-' fields, value text fields, 'Use'
 * checkboxes and choice combos. Each control is placed through a TreeEditor on the main window's
 * tree and recorded both in the window's editors list and in the row's ITEM_EDITOR_KEY list. Add
 * and remove clicks change the typed object and ask the main window to refresh the whole tree,
 * while a choice combo rebuilds only the rows below its own row through ChoiceListener.
 */
package flattened.elementtree;

import flattened.views.AppLocator;
import flattened.images.ImageFactory;
import flattened.tree.TreeViewHelper;
import flattened.listeners.UseCheckListener;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.schema.Facet;
import org.minovel.jmeds.schema.RestrictedSimpleType;
import org.minovel.jmeds.schema.Type;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.parameter.QNameValue;
import org.minovel.jmeds.service.parameter.StringValue;
import org.minovel.jmeds.service.parameter.TypedAttribute;
import org.minovel.jmeds.service.parameter.TypedElement;
import org.minovel.jmeds.service.parameter.TypedModel;
import org.minovel.jmeds.service.parameter.TypedObject;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.util.Log;

public class ElementTreeEditor {

	/**
	 * Row data key for the list of TreeEditors whose controls belong to that row; ChoiceListener
	 * reads it to dispose those controls before removing rows.
	 */
	public static final String ITEM_EDITOR_KEY = "ITEM_EDITOR_KEY"; //$NON-NLS-1$
	/**
	 * Row data key on a choice row for its list of content objects, kept in the same order as the
	 * combo entries so a combo index picks the matching object.
	 */
	public static final String POSSIBLE_CHILDREN_KEY = "POSSIBLE_CHILDREN_KEY"; //$NON-NLS-1$
	public static final String SELECTED_CHILD = "SELECTED_CHILD"; //$NON-NLS-1$
	/**
	 * Most recent choice row built by this instance; each choice model overwrites it, so with
	 * several choices only the last one is kept.
	 */
	private TreeItem choiceTreeItem;

	/**
	 * Shared by every instance and created once when the class loads, on the application display,
	 * so that display must exist before this class is first used.
	 */
	private static final Font buttonFont = new Font(DPWSExplorer3.display, "Arial", 11, SWT.NORMAL); //$NON-NLS-1$

	private static final Color whiteColor = new Color(DPWSExplorer3.display, 255, 255, 255);
	private static final Color grayColor = new Color(DPWSExplorer3.display, 127, 127, 127);

	/**
	 * A null element or parent only logs an error and builds nothing. Otherwise the root element
	 * gets its row, then one row per attribute, then, for complex elements, one branch per model;
	 * this matches what addElement does for nested elements.
	 */
	public ElementTreeEditor(TypedElement element, TreeItem parentItem) {
		if (element == null || parentItem == null) {
			Log.error("Can not start ElementHandler with one parameter being null"); //$NON-NLS-1$
		} else {
			//folgende Elemente behandeln:
			// Element
			// Model (all, sequence, choice)
			// Attribute

			// Ist schon der Einstiegspunkt ein Element
			TreeItem item = buildItem(element, parentItem);
			// Zugehörige Attribute checken
			Iterator<TypedAttribute> itAttributes = element.attributes();
			while (itAttributes.hasNext()) {
				TypedAttribute attribute = itAttributes.next();
				buildItem(attribute, item);
			}
			// Element durchsuchen
			if (!element.isSimple()) {
				Iterator<TypedModel> itModels = element.getModels();
				while (itModels.hasNext()) {
					TypedModel model = itModels.next();
					addModel(model, item);
				}
			}
		}
	}

	/**
	 * Builds the model's row and, except for choices, recurses into its content, sending elements
	 * to addElement and everything else to addModel. Choice content is left to ChoiceListener,
	 * which buildItem triggers at once when a child is already selected.
	 */
	private void addModel(TypedModel model, TreeItem parent) {
		TreeItem item = buildItem(model, parent);
		// choice content is added on combo selection
		if (model.getModelType() != Type.MODEL_CHOICE) {
			Iterator<TypedObject> itContent = model.content();
			while (itContent.hasNext()) {
				TypedObject object = itContent.next();
				if (object instanceof TypedElement) {
					TypedElement element = (TypedElement) object;
					addElement(element, item);
				} else {
					// Content that is not an element is taken to be a model; any other kind would
					// fail this cast.
					TypedModel childModel = (TypedModel) object;
					addModel(childModel, item);
				}
			}
		}
	}

	private void addElement(TypedElement element, TreeItem parent) {

		TreeItem item = buildItem(element, parent);

		Iterator<TypedAttribute> itAttributes = element.attributes();
		while (itAttributes.hasNext()) {
			TypedAttribute attribute = itAttributes.next();
			buildItem(attribute, item);
		}
		if (!element.isSimple()) {
			Iterator<TypedModel> itModels = element.getModels();
			while (itModels.hasNext()) {
				TypedModel model = itModels.next();
				addModel(model, item);
			}
		}

	}

	/**
	 * Builds a gray placeholder row with no data object, used for shadow entries and for the extra
	 * row that carries a '+' field after the last occurrence. Only elements and models get text;
	 * any other object yields a blank row.
	 */
	public TreeItem createItem(TypedObject object, TreeItem parent) {
		TreeItem item = new TreeItem(parent, SWT.NONE);

		if (object instanceof TypedElement) {

			TypedElement element = (TypedElement) object;

			item.setForeground(grayColor);

			QName elementName = element.getName();
			if (elementName != null) {
				item.setText(elementName.getLocalPart());
			} else {
				// An element without a name is labelled with a fixed marker instead.
				item.setText("###any"); //$NON-NLS-1$
			}
			BitSet param = new BitSet();
			param.set(5);
			item.setImage(3, ImageFactory.getImage(false, param));
			item.setText(3, element.getDisplayType());
		}

		if (object instanceof TypedModel) {
			TypedModel model = (TypedModel) object;

			item.setForeground(grayColor);
			item.setText(model.getDisplayName());
		}

		return item;
	}

	/**
	 * Builds one row for an element, model or attribute, chosen by getTypedId. It fills the
	 * columns (0 name, 2 value, 3 type, 4 local name, 5 count, 6 minOccurs, 7 maxOccurs, 8 path)
	 * and attaches the matching controls. Returns null for wildcard models and attributes and for
	 * any other id, so callers get no row for them.
	 */
	public TreeItem buildItem(TypedObject object, TreeItem parent) {

		TreeItem item = null;
		// Collects every TreeEditor placed for this row so they can be disposed together with it
		// later.
		List<TreeEditor> treeEditors = new ArrayList<TreeEditor>();

		if (object.getTypedId() == TypedObject.TYPED_ELEMENT) {

			final TypedElement element = (TypedElement) object;
			int minOccurs = element.getMinOccurs();
			int maxOccurs = element.getMaxOccurs();
			int count = element.getCount();

			// A shadow element stands for an occurrence that does not exist yet. Only a
			// placeholder row with a '+' field is shown, and clicking it calls add on the element
			// and refreshes the whole tree.
			if (element.isShadow() && !element.isAny()) {

				final TreeEditor editorManage = new TreeEditor(AppLocator.getMainWindow().tree);
				editorManage.verticalAlignment = SWT.CENTER;
				editorManage.grabHorizontal = true;
				editorManage.setColumn(1);

				AppLocator.getMainWindow().editors.add(editorManage);

				Text add = new Text(AppLocator.getMainWindow().tree, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
				add.setText("+"); //$NON-NLS-1$
				add.setFont(buttonFont);
				add.setBackground(whiteColor);

				add.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseUp(MouseEvent e) {

						element.add();
						AppLocator.getMainWindow().refreshTree();
					}
				});

				treeEditors.add(editorManage);

				item = createItem(element, parent);
				editorManage.setEditor(add, item);

				// Shadow rows return here, so the editor list is stored before leaving rather than
				// at the end of the method.
				item.setData(ITEM_EDITOR_KEY, treeEditors);
				return item;
			} else {
				// normal element
				item = new TreeItem(parent, SWT.NONE);
				item.setData(element);
				item.setData("_TOOLTIPTEXT", "XMLSchema Element"); //$NON-NLS-1$ //$NON-NLS-2$

				BitSet param;
				param = new BitSet();
				param.set(5);
				item.setImage(3, ImageFactory.getImage(false, param));

				param.clear();
				param.set(3);
				item.setImage(0, ImageFactory.getImage(false, param));

				if (!element.isAny()) {
					item.setText(object.toString());
					item.setText(3, element.getDisplayType());
					Type xsdType = element.getXSDType();
					// For a restricted simple type the tooltip lists one facet per line, e.g.
					// 'Restriction:' then 'maxLength: 10', replacing the generic tooltip.
					if (xsdType instanceof RestrictedSimpleType) {
						String restriction = "Restriction:"; //$NON-NLS-1$
						RestrictedSimpleType restrictedSimpleType = (RestrictedSimpleType) xsdType;
						for (Iterator<Facet> iterator = restrictedSimpleType.facets(); iterator.hasNext();) {
							Facet facet = iterator.next();
							restriction += "\n" + facet.getName().getLocalPart() + ": " + facet.getValue(); //$NON-NLS-1$ //$NON-NLS-2$
						}
						item.setData("_TOOLTIPTEXT", restriction); //$NON-NLS-1$
					}
					item.setText(4, element.getName().getLocalPart());
				} else {
					item.setText("ANY"); //$NON-NLS-1$
					item.setText(3, "ANY"); //$NON-NLS-1$
					item.setText(4, "ANY"); //$NON-NLS-1$
				}

				item.setText(5, String.valueOf(count));
				item.setText(6, String.valueOf(minOccurs));
				item.setText(7, String.valueOf(maxOccurs));
				item.setText(8, element.getPath());

				// Elemente hinzufügen
				if ((maxOccurs == -1 || maxOccurs > 1 && maxOccurs > count) && element.isLast() && !element.isAny()) {

					final TreeEditor editorManage = new TreeEditor(AppLocator.getMainWindow().tree);
					editorManage.verticalAlignment = SWT.CENTER;
					editorManage.grabHorizontal = true;
					editorManage.setColumn(1);

					AppLocator.getMainWindow().editors.add(editorManage);

					Text add = new Text(AppLocator.getMainWindow().tree, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
					add.setText("+"); //$NON-NLS-1$
					add.setFont(buttonFont);
					add.setBackground(whiteColor);

					add.addMouseListener(new MouseAdapter() {

						@Override
						public void mouseUp(MouseEvent e) {

							element.add();
							AppLocator.getMainWindow().refreshTree();
						}
					});

					treeEditors.add(editorManage);

					// The '+' goes on a separate placeholder row appended under the element's
					// parent row, so it sits after the existing occurrences rather than on this
					// row.
					TreeItem dummy = createItem(element, item.getParentItem());

					editorManage.setEditor(add, dummy);
				}

				// Elemente entfernen
				if (minOccurs < count) {

					final TreeEditor editorManage = new TreeEditor(AppLocator.getMainWindow().tree);
					editorManage.verticalAlignment = SWT.CENTER;
					editorManage.grabHorizontal = true;
					editorManage.setColumn(1);
					AppLocator.getMainWindow().editors.add(editorManage);

					Text del = new Text(AppLocator.getMainWindow().tree, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
					del.setText("-"); //$NON-NLS-1$
					del.setFont(buttonFont);
					del.setBackground(whiteColor);

					del.addMouseListener(new MouseAdapter() {

						@Override
						public void mouseUp(MouseEvent e) {

							element.remove();
							AppLocator.getMainWindow().refreshTree();
						}
					});
					editorManage.setEditor(del, item);

					treeEditors.add(editorManage);
				}

				// Only string and QName values are shown as text; any other value type, or no
				// value at all, leaves column 2 empty.
				ParameterValue value = element.getValue();
				if (value != null && value.getValueType() == ParameterValue.TYPE_STRING) {
					StringValue sv = (StringValue) value;
					item.setText(2, sv.get() == null ? "" : sv.get());
				} else if (value != null && value.getValueType() == ParameterValue.TYPE_QNAME) {
					QNameValue qv = (QNameValue) value;
					item.setText(2, qv.get() == null ? "" : qv.get().toStringPlain()); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					item.setText(2, ""); //$NON-NLS-1$
				}

				// Must run after column 2 is filled, because addValueEditor seeds its text field
				// from that cell.
				if (element.isSimple() && !element.isAny()) {
					addValueEditor(element, item, treeEditors);
				}
			}
		} else if (object.getTypedId() == TypedObject.TYPED_MODEL && !object.isAny()) {
			final TypedModel model = (TypedModel) object;

			// Model ist shadow
			if (model.isShadow()) {

				final TreeEditor editorManage = new TreeEditor(AppLocator.getMainWindow().tree);
				editorManage.verticalAlignment = SWT.CENTER;
				editorManage.grabHorizontal = true;
				editorManage.setColumn(1);

				AppLocator.getMainWindow().editors.add(editorManage);

				Text add = new Text(AppLocator.getMainWindow().tree, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
				add.setText("+"); //$NON-NLS-1$
				add.setFont(buttonFont);
				add.setBackground(whiteColor);

				add.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseUp(MouseEvent e) {

						model.add();
						AppLocator.getMainWindow().refreshTree();
					}
				});

				treeEditors.add(editorManage);

				item = createItem(model, parent);
				editorManage.setEditor(add, item);

				item.setData(ITEM_EDITOR_KEY, treeEditors);
				return item;
			} else {
				// normales Model
				item = new TreeItem(parent, SWT.NONE);
				item.setText(model.getDisplayName());
				item.setData(model);
				item.setData("_TOOLTIPTEXT", "XMLSchema Element"); //$NON-NLS-1$

				// A choice gets a child row carrying a combo; this editor keeps the default column
				// 0, so the combo covers the name cell. Picking an entry rebuilds that child row's
				// children.
				if (model.getModelType() == Type.MODEL_CHOICE) {
					TreeItem choiceItem = new TreeItem(item, SWT.NONE);
					choiceItem.setData("_TOOLTIPTEXT", "XMLSchema Element"); //$NON-NLS-1$ //$NON-NLS-2$
					choiceItem.setText(0, model.getDisplayName());

					setChoiceTreeItem(choiceItem);

					final TreeEditor editorContainer = new TreeEditor(AppLocator.getMainWindow().tree);
					editorContainer.verticalAlignment = SWT.CENTER;
					editorContainer.grabHorizontal = true;

					final Combo choice = new Combo(AppLocator.getMainWindow().tree, SWT.READ_ONLY | SWT.DROP_DOWN);

					// Combo entries and the returned list are filled in the same order, so combo
					// index i names list element i.
					final List<TypedObject> possibleChildren = populateCombo(model, choice);

					choiceItem.setData(POSSIBLE_CHILDREN_KEY, possibleChildren);

					ChoiceListener comboTreeItemListener = new ChoiceListener(choiceItem, model);
					choice.addSelectionListener(comboTreeItemListener);

					// When the model already has a selection, selecting it and firing Selection by
					// hand runs ChoiceListener at once, so the chosen branch is built now instead
					// of waiting for a user click.
					TypedObject selectedChild = model.getSelectedChild();
					if (selectedChild != null) {
						choice.select(possibleChildren.indexOf(selectedChild));
						choice.notifyListeners(SWT.Selection, new Event());

					}
					editorContainer.setEditor(choice, choiceItem);
					treeEditors.add(editorContainer);
				}

				// All and sequence models show occurrence counts and get '+' and '-' fields by the
				// same rules as elements.
				if (model.getModelType() == Type.MODEL_ALL || model.getModelType() == Type.MODEL_SEQUENCE) {
					// min/max model

					int minOccurs = model.getMinOccurs();
					int maxOccurs = model.getMaxOccurs();
					int count = model.getCount();

					item.setData("_TOOLTIPTEXT", "XMLSchema Element"); //$NON-NLS-1$ //$NON-NLS-2$
					BitSet param = new BitSet();
					param.set(3);
					item.setImage(ImageFactory.getImage(false, param));

					item.setText(model.toString());
					item.setText(3, ""); //$NON-NLS-1$
					item.setText(4, ""); //$NON-NLS-1$
					item.setText(5, String.valueOf(count));
					item.setText(6, String.valueOf(minOccurs));
					item.setText(7, String.valueOf(maxOccurs));
					item.setText(8, model.getPath());

					// Elemente hinzufügen
					if ((maxOccurs == -1 || maxOccurs > 1 && maxOccurs > count) && model.isLast()) {

						final TreeEditor editorManage = new TreeEditor(AppLocator.getMainWindow().tree);
						editorManage.verticalAlignment = SWT.CENTER;
						editorManage.grabHorizontal = true;
						editorManage.setColumn(1);

						AppLocator.getMainWindow().editors.add(editorManage);

						Text add = new Text(AppLocator.getMainWindow().tree, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
						add.setText("+"); //$NON-NLS-1$
						add.setFont(buttonFont);
						add.setBackground(whiteColor);

						add.addMouseListener(new MouseAdapter() {

							@Override
							public void mouseUp(MouseEvent e) {

								model.add();
								AppLocator.getMainWindow().refreshTree();
							}
						});

						treeEditors.add(editorManage);

						TreeItem dummy = createItem(model, item.getParentItem());

						editorManage.setEditor(add, dummy);
					}

					// Elemente entfernen
					if (minOccurs < count) {

						final TreeEditor editorManage = new TreeEditor(AppLocator.getMainWindow().tree);
						editorManage.verticalAlignment = SWT.CENTER;
						editorManage.grabHorizontal = true;
						editorManage.setColumn(1);

						AppLocator.getMainWindow().editors.add(editorManage);

						Text del = new Text(AppLocator.getMainWindow().tree, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
						del.setText("-"); //$NON-NLS-1$
						del.setFont(buttonFont);
						del.setBackground(whiteColor);

						del.addMouseListener(new MouseAdapter() {

							@Override
							public void mouseUp(MouseEvent e) {

								model.remove();
								AppLocator.getMainWindow().refreshTree();
							}
						});
						editorManage.setEditor(del, item);

						treeEditors.add(editorManage);
					}
				}
			}
		} else if (object.getTypedId() == TypedObject.TYPED_ATTRIBUTE && !object.isAny()) {
			final TypedAttribute attribute = (TypedAttribute) object;
			item = new TreeItem(parent, SWT.NONE);
			item.setData(attribute);
			item.setData("_TOOLTIPTEXT", "XMLSchema Element"); //$NON-NLS-1$ //$NON-NLS-2$

			BitSet param;
			param = new BitSet();
			param.set(6);
			item.setImage(ImageFactory.getImage(false, param));

			item.setText(attribute.getDisplayName());
			param.clear(6);
			param.set(5);
			item.setImage(3, ImageFactory.getImage(false, param));
			item.setText(3, attribute.getDisplayType());
			item.setText(4, ""); //$NON-NLS-1$
			item.setText(5, ""); //$NON-NLS-1$
			item.setText(6, ""); //$NON-NLS-1$
			item.setText(7, ""); //$NON-NLS-1$
			item.setText(8, attribute.getPath());

			// Attributes get a 'Use' checkbox when any use flag is set. A required attribute is
			// checked and locked; the others start from isChecked.
			if (attribute.isFixed() || attribute.isOptional() || attribute.isProhibited() || attribute.isRequired()) {

				final TreeEditor editorManage = new TreeEditor(AppLocator.getMainWindow().tree);
				editorManage.verticalAlignment = SWT.CENTER;
				editorManage.grabHorizontal = true;
				editorManage.setColumn(1);

				AppLocator.getMainWindow().editors.add(editorManage);

				Button use = new Button(AppLocator.getMainWindow().tree, SWT.CENTER | SWT.CHECK);
				use.setText("Use"); //$NON-NLS-1$
				use.setBackground(whiteColor);

				if (attribute.isRequired()) {
					use.setSelection(true);
					use.setEnabled(false);
				} else {
					use.setSelection(attribute.isChecked());
				}

				// Column 2 is filled before addValueEditor reads it. Fixed attributes show their
				// value but get no text field.
				String value = attribute.getValue();
				item.setText(2, value == null ? "" : value); //$NON-NLS-1$

				use.addSelectionListener(new UseCheckListener(item));
				if (!attribute.isFixed()) {
					addValueEditor(attribute, item, treeEditors);
				}

				editorManage.setEditor(use, item);
				treeEditors.add(editorManage);
			}
		}

		// Null only when no branch built a row; every row that reaches this point gets its editor
		// list here.
		if (item != null) {
			item.setData(ITEM_EDITOR_KEY, treeEditors);
		}

		return item;
	}

	/**
	 * Puts a text field on the value cell (column 2) of an element or attribute row; each edit
	 * sets the value.
	 */
	private void addValueEditor(final TypedObject object, TreeItem item, List<TreeEditor> treeEditors) {
		// The field sits on column 2 and is registered with the main window and with the row's
		// list, like the other controls.
		final TreeEditor editorValue = new TreeEditor(AppLocator.getMainWindow().tree);
		editorValue.verticalAlignment = SWT.CENTER;
		editorValue.grabHorizontal = true;
		editorValue.setColumn(2);

		AppLocator.getMainWindow().editors.add(editorValue);

		final Text value = new Text(AppLocator.getMainWindow().tree, SWT.BORDER);
		value.setText(item.getText(2));
		value.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Each keystroke writes straight to the typed object. Anything that is not an
				// element is cast as an attribute, so only these two kinds may be passed.
				if (object instanceof TypedElement) {
					((TypedElement) object).setValue(value.getText());
				} else {
					((TypedAttribute) object).setValue(value.getText());
				}
			}
		});
		editorValue.setEditor(value, item);
		treeEditors.add(editorValue);
	}

	/**
	 * Lists the model's content in iteration order, adding each object's toString as a combo
	 * entry; an empty model yields an empty combo and an empty list.
	 */
	private List<TypedObject> populateCombo(TypedModel model, Combo combo) {

		Iterator<TypedObject> it = model.content();

		List<TypedObject> possibleChildren = new ArrayList<TypedObject>();

		while (it.hasNext()) {
			TypedObject typedObject = it.next();

			combo.add(typedObject.toString());
			possibleChildren.add(typedObject);
		}

		return possibleChildren;
	}

	private void setChoiceTreeItem(TreeItem item) {
		choiceTreeItem = item;
	}

	public TreeItem getChoiceTreeItem() {
		return choiceTreeItem;
	}

	/**
	 * Recurses depth first through every descendant, so the call depth grows with the depth of the
	 * tree.
	 */
	public static void expandAll(TreeItem[] treeItems) {

		for (TreeItem treeItem : treeItems) {
			treeItem.setExpanded(true);
			expandAll(treeItem.getItems());
		}
	}

	/**
	 * Mirror of expandAll: visits every descendant depth first and collapses it.
	 */
	public static void collapseAll(TreeItem[] treeItems) {

		for (TreeItem treeItem : treeItems) {
			treeItem.setExpanded(false);
			collapseAll(treeItem.getItems());
		}
	}

	/**
	 * Rebuilds a choice row's children when its combo selection changes. It reads the option list
	 * stored under POSSIBLE_CHILDREN_KEY on that same row, so buildItem stores the list before the
	 * listener can fire.
	 */
	public class ChoiceListener implements SelectionListener {

		private final TreeItem parentItem;
		private final TypedModel model;

		public ChoiceListener(TreeItem item, TypedModel model) {

			parentItem = item;
			this.model = model;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {

			// Editoren disposen und TreeItems entfernen
			TreeItem[] items = parentItem.getItems();
			for (TreeItem currentTreeItem : items) {
				disposeEditors(currentTreeItem);
				currentTreeItem.dispose();
			}
			Combo combo = (Combo) e.widget;
			List<TypedObject> children = (List<TypedObject>) parentItem.getData(POSSIBLE_CHILDREN_KEY);
			// The combo index picks the object, which relies on the combo and the list having been
			// filled in the same order.
			TypedObject childElement = children.get(combo.getSelectionIndex());

			if (childElement != null) {
				model.setSelectedTypedElement(childElement);
			}

			if (childElement instanceof TypedElement) {
				addElement((TypedElement) childElement, parentItem);
			} else if (childElement instanceof TypedModel) {
				addModel((TypedModel) childElement, parentItem);
			}

			// Expanding the whole new branch makes its rows, and the controls placed on them,
			// visible.
			parentItem.setExpanded(true);
			expandAll(parentItem.getItems());

			TreeViewHelper.refreshItem(parentItem);
		}

		@SuppressWarnings("unchecked")
		private void disposeEditors(TreeItem treeItem) {

			// Rows with no stored list, such as placeholder rows built by createItem alone,
			// dispose nothing here, but their children are still visited.
			List<TreeEditor> editors = (List<TreeEditor>) treeItem.getData(ITEM_EDITOR_KEY);

			if (editors != null) {
				for (TreeEditor treeEditor : editors) {
					treeEditor.getEditor().dispose();
				}
			}

			TreeItem[] items = treeItem.getItems();
			for (TreeItem child : items) {
				disposeEditors(child);
			}
		}
	}
}
