package flattened.messageview;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.minovel.jmeds.communication.monitor.MonitorStreamFactory;
import org.minovel.jmeds.communication.monitor.MonitoringContext;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.discovery.SignableMessage;
import org.minovel.jmeds.types.AttributedURI;
import org.minovel.jmeds.types.URI;
import org.minovel.jmeds.util.Log;
import org.xml.sax.SAXException;

import flattened.actions.ViewActions;
import flattened.search.SearchMode;
import flattened.config.ExplorerConfig;
import flattened.model.MessageItemModel;
import flattened.views.WsdlTreeView;

/**
 * This class features the table which lists the monitored messages with their numbers, validity,
 * times, direction, type, action, addresses and message ids.
 * A message can also be viewed as an XML tree, as raw text or in a detail view.
 * 
 */
public class MessageTableViewer extends TableViewer {

	/**
	 * These type strings replace the message type for items built from a request location, an
	 * exception or a discard reason.
	 */
	private static final String requestType = "Request";

	private static final String exceptionType = "Exception";

	private static final String discardedType = "Discarded";

	private static final String notAvailableText = "N/A";

	/** Content provider of the table in use. */
	private MessageContentProvider contentProvider;

	/**
	 * This flag is set only while awaitingFirstRefresh holds. Together they make refresh pack the
	 * columns once, after the first items have arrived.
	 */
	private boolean hasPendingUpdates = false;

	private boolean awaitingFirstRefresh = true;

	public int itemCursor = 0;

	/* Scroll lock flag. */
	private boolean scrollLock = false;

	/* Flag if the received messages shall be parsed. */
	private boolean parsed = false;

	private static volatile MessageTableViewer instance;
	public MessageSorter sorter;
	private MessageFilter filter;
	private LinkedList<MessageItemModel> messages;
	/**
	 * This map indexes the same items as messages by their message number. clear, addMessage and
	 * removeSelectedMessages change both together, so the map size equals the list size.
	 */
	private final HashMap<Long, MessageItemModel> messagesByNumber = new HashMap<Long, MessageItemModel>();
	private boolean filtered = true;


	/**
	 * Clear all messages and all message details.
	 */
	public synchronized void clear() {
		// The old list is kept only for the background disposal below. The table and
		// ExplorerConfig receive the fresh list.
		final LinkedList<MessageItemModel> oldList = messages;
		messagesByNumber.clear();
		this.messages = new LinkedList<MessageItemModel>();
		ExplorerConfig.setMessages(messages);
		getTable().clearAll();
		/* run disposal of old messages (raw files, streams, etc.) in separate thread */
		new Thread(new Runnable() {

			@Override
			public void run() {
				/* remove all raw data files */
				for (MessageItemModel message : oldList) {
					File rawFile = message.getRawFile();
					if (rawFile != null) {
						rawFile.delete();
					}

					/* dispose of related streams */
					MonitorStreamFactory.dispose(message.getConnectionInfo());

				}
			}
		}).start();
		setInput(messages);
		refresh(messages, false);
	}

	/**
	 * The constructor.
	 * @param parent Parent composite, a physical control container.
	 * @param style Style of the control (such as only row selection allowed, ...)
	 */
	private MessageTableViewer(Composite parent, int style) {
		super(new MessageTable(parent, style).getTable());
	}

	/**
	 * This polls every 500 ms until createInstance has run, so it never returns null, but it
	 * blocks for as long as no instance exists. An interrupt is logged and the wait continues.
	 */
	public static MessageTableViewer getInstance() {
		while (instance == null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.printStackTrace(e);
			}
		}
		return instance;
	}

	/**
	 * The instance may be setup in a separate thread. In order to allow a constructor pattern,
	 * the creation is not implicitly done in a constructor.
	 * 
	 * @param parent
	 * @param style
	 */
	public static synchronized void createInstance(Composite parent, int style) {
		// Later calls are ignored, so the parent and style of the first call win. Synchronization
		// keeps two threads from each building an instance.
		if (instance == null) {
			instance = new MessageTableViewer(parent, style);
			instance.initialize();
		}
	}

	/**
	 * Initialize all necessary members that have to be initialized by the object itself and
	 * for which no super-constructor can be called.
	 */
	private void initialize() {
		/* Set up: Content provider, label provider, sorter, filters. Add a listener */
		contentProvider = new MessageContentProvider();
		// The content provider must be set before setInput, because getElements turns the
		// LinkedList input into the rows.
		setContentProvider(contentProvider);
		setLabelProvider(new MessageLabelProvider());
		addSelectionChangedListener(ViewActions.getSelectionListener());
		filter = new MessageFilter();
		this.addFilter(new MessageFilter());
		this.setSorter(sorter = new MessageSorter());
		Table t = getTable();
		t.setSortColumn(t.getColumn(0));
		// SWT.NONE marks column 0 as the sort column without showing a direction arrow.
		t.setSortDirection(SWT.NONE);

		/* Load the messages from the message array */
		messages = ExplorerConfig.loadMessages();
		setInput(messages);
		setItemCount(messages.size());
		// awaitingFirstRefresh is still true here, but hasPendingUpdates is false, so this refresh
		// does not pack the columns.
		refresh(messages, true);
	}


	/**
	 * This adds a new message to the table (creating a model item of it) or updates the
	 * existing model item with the same message number.
	 * 
	 * @param messageNumber The number of the corresponding message.
	 * @param context The corresponding monitoring context.
	 * @param discardReason Reason why this message was discarded, negative if none.
	 * @param type Type of the message, may be null in case of exception.
	 * @param action Short string for the action, may be null.
	 * @param e An exception, or null.
	 * @param location An URI, if message shall show up as a request (which may not be executable!)
	 * @param rawMessageFile Temporary file containing the raw DPWS message
	 * @param optionalMessageId Optional MessageID, if not contained in message itself
	 * @param isClosed Whether the connection of this message context is closed
	 */
	public synchronized void updateMessage(Long messageNumber, MonitoringContext context,
			int discardReason, String type, String action, Exception e, URI location,
			File rawMessageFile, AttributedURI optionalMessageId, Boolean isClosed) {
		/* Try to lookup existing message */
		MessageItemModel mod = messagesByNumber.get(messageNumber);
		// For a known number, only new information is merged. A raw file is replaced only by a
		// different non-null one, and a message is taken only once. A header is taken only while
		// neither a message nor a header is present, and the first exception is kept. Discard
		// reason, identifier and times are overwritten.
		if (mod != null) {
			boolean changed = false;
			/* check if raw message file has changed */
			File oldRAW = mod.getRawFile();
			if ((oldRAW == null || !oldRAW.equals(rawMessageFile))
					&& rawMessageFile != null) {
				mod.setRawFile(rawMessageFile);
				changed = true;
			}

			if (mod.getMessage() == null) {
				if (context.getMessage() != null) {
					mod.setMessage(context.getMessage());
					changed = true;
				} else if (mod.getHeader() == null) {
					mod.setHeader(context.getHeader());
					changed = true;
				}
			}
			if (mod.getException() == null && e != null) {
				mod.setException(e);
				changed = true;
			}
			if (mod.getDiscardReason() != discardReason) {
				mod.setDiscardReason(discardReason);
				changed = true;
			}
			if (mod.getIdentifier() != context.getIdentifier()) {
				mod.setIdentifier(context.getIdentifier());
				changed = true;
			}
			if (mod.getStartTime() != context.getFirstCommunicationTime()) {
				mod.setStartTime(context.getFirstCommunicationTime());
				changed = true;
			}
			if (mod.getEndTime() != context.getLastCommunicationTime()) {
				// The end time stays -1 while the connection is still open.
				mod.setEndTime(isClosed ? context.getLastCommunicationTime() : -1);
				changed = true;
			}


			if (changed) {
				/* modify some text fields if necessary; these settings mirror
				 * the code used in the else-branch below */
				if (e != null) {
					// Here an exception's text takes precedence over the request location. A
					// discard reason only sets the discard text and leaves action and type as
					// passed.
					action = e.getMessage();
					type = exceptionType;
				} else if (location != null) {
					action = location.toString();
					type = requestType;
				} else if (discardReason >= 0) {
					mod.setDiscardReasonText(context.getDiscardReasonString(discardReason));
				}
				mod.setAction(action);
				mod.setType(type);
				mod.setConnectionInfo(context.getConnectionInfo());

				// Update a message from another thread, use asyncExec to run that message in GUI
				// thread
				final MessageItemModel modCopy = mod; // as mod is not final we need to copy it
				// Callers may be monitoring threads, and SWT widgets may only be touched on the
				// display thread, so the row update is queued there.
				DPWSExplorer3.display.asyncExec(new Runnable() {

					@Override
					public void run() {
						MessageTableViewer.this.update(modCopy, null); // refresh table
					}
				});
			}
		} else {
			/* Item not yet existent. Store it and add it to the items. */
			/* create message item model */
			if (e != null) {
				// For new items the precedence is exception first, then discard reason, then
				// request location. Otherwise the passed type and action are used unchanged.
				action = e.getMessage();
				type = exceptionType;
			} else if (discardReason >= 0) {
				action = context.getDiscardReasonString(discardReason);
				type = discardedType;
			} else if (location != null) {
				action = location.toString();
				type = requestType;
			}
			mod = new MessageItemModel(messageNumber, context.getIdentifier(), context.getMessage(),
					rawMessageFile, context.getConnectionInfo(), discardReason, e, type, action,
					optionalMessageId, context.getFirstCommunicationTime(),
					isClosed ? context.getLastCommunicationTime() : -1);
			/* If the message itself is not available, keep at least its header. */
			if (context.getMessage() == null
					&& context.getHeader() != null) {
				mod.setHeader(context.getHeader());
			} /* otherwise, also header is in message data structure */
			// This stores the item in the map and the list and queues adding its row on the GUI
			// thread. It may evict the oldest item.
			contentProvider.addMessage(mod, messageNumber.longValue());

			// This only marks that items arrived before the first column packing; later additions
			// do not repack.
			if (awaitingFirstRefresh) {
				hasPendingUpdates = true;
			}
		}

	}

	/**
	 * Resets the explorer configuration and disables the menu items that work on messages.
	 */
	public synchronized void disableControls() {
		ExplorerConfig.reset();
		MessageViewPanel.clearItem.setEnabled(false);
		MessageViewPanel.refreshItem.setEnabled(false);
		MessageViewPanel.scrollLockItem.setEnabled(false);
		MessageViewPanel.removeItem.setEnabled(false);
	}

	/**
	 * Removes the selected messages from the model and refreshes the table.
	 */
	public synchronized void removeSelectedMessages() {
		// get selected message items
		StructuredSelection selection = (StructuredSelection) getSelection();
		Iterator<MessageItemModel> it = selection.iterator();
		while (it.hasNext()) {
			MessageItemModel messItemModel = it.next();
			/* Remove the selected message item model from the model: */
			ExplorerConfig.removeMessage(messItemModel);
			messagesByNumber.remove(Long.valueOf(messItemModel.getMessageNumber()));
		}
		// false keeps the existing labels and only rebuilds the rows from the list.
		refresh(messages, false); // refresh without updating labels
		/* Disable features that would work on no messages: */
		if (messages == null || messages.size() == 0) {
			MessageViewPanel.clearItem.setEnabled(false);
			MessageViewPanel.refreshItem.setEnabled(false);
			MessageViewPanel.removeItem.setEnabled(false);
			MessageViewPanel.scrollLockItem.setEnabled(false);
		}
	}


	/**
	 * Refresh the message table.
	 */
	@Override
	public void refresh(Object element, boolean updateLabels) {
		super.refresh(element, updateLabels);
		/* Only when first additional items are shown, this is to be done */
		if (awaitingFirstRefresh && hasPendingUpdates) {
			awaitingFirstRefresh = false;
			MessageTable.getInstance().packColumns();
		}
	}

	/**
	 * Returns whether scroll lock is active or not.
	 * 
	 * @return Scroll lock flag.
	 */
	public boolean getScrollLock() {
		return scrollLock;
	}

	/**
	 * Sets whether scroll lock is active or not.
	 * 
	 * @param scrollLock Scroll lock flag.
	 */
	public void setScrollLock(boolean scrollLock) {
		this.scrollLock = scrollLock;
	}

	/**
	 * Flag for parsed or not parsed messages.
	 * 
	 * @return The parsed flag.
	 */
	public boolean getParsed() {
		return parsed;
	}

	/**
	 * Setter for the parsed flag.
	 * 
	 * @param parsed The flag whether messages shall be parsed or not. See {@link #getParsed()}.
	 */
	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	/**
	 * This method exports the messages which pass the filter to a CSV file chosen by the user.
	 * The export itself runs in the GUI thread.
	 */
	public synchronized void exportToCsv() {
		if (messages == null) {
			return;
		}

		FileDialog fileDialog = new FileDialog(DPWSExplorer3.display.getActiveShell(), SWT.SAVE | SWT.SINGLE);
		String[] filterExt = { "*.csv", "*.*" };
		fileDialog.setFilterExtensions(filterExt);
		exportToCsv(fileDialog.open());
	}

	/**
	 * Writes the messages which pass the filter to the named CSV file; an existing file is
	 * replaced only if the user agrees.
	 * 
	 * @param filename The file chosen by the user, or null.
	 */
	public synchronized void exportToCsv(String filename) {
		// The total for the progress bar counts all messages, including those the filter later
		// skips. The export runs later on the GUI thread, over a copy taken here, because
		// monitoring threads add to the list meanwhile.
		final LinkedList<MessageItemModel> exported = new LinkedList<MessageItemModel>(messages);
		final int length = exported.size();
		if (filename != null && filename.length() > 0) {
			final File file = new File(filename);

			boolean done = false;
			/* check, if file already exists; we have to ask the user if we want to overwrite */
			if (file.exists()) {
				/* open a message box */
				MessageBox mb = new MessageBox(getTable().getShell(), SWT.ICON_WARNING
						| SWT.YES | SWT.NO);
				mb.setMessage(filename + " already exists. Do you want to replace it?");
				int selected = mb.open();
				// Any answer other than YES ends the export without writing.
				done = selected == SWT.YES;
			} else {
				/* new file, so simply select done */
				done = true;
			}
			/* if done, the file can be overwritten or created */
			if (done) {
				try {
					// The FileOutputStream truncates an existing file. The writer uses the
					// platform default charset.
					final OutputStreamWriter out = new OutputStreamWriter(
							new FileOutputStream(file));

					/* open a new progress dialog */
					final ProgressMonitorDialog progress = new ProgressMonitorDialog(
							DPWSExplorer3.display.getActiveShell());
					progress.open();
					progress.getProgressMonitor().beginTask("Saving...", length);

					// run in GUI thread
					DPWSExplorer3.display.asyncExec(new Runnable() {

						@Override
						public void run() {
							try { /* cover every exception and close file then */
								// The header columns follow the same order as
								// MessageLabelProvider.getColumnText.
								String fileHeader = "#ID;Valid?;Start Time;End Time;Direction;Type;Protocol/Action;From;To;MessageId;DiscardReason\n";
								/* The writer is buffered, no need to use another buffer here */
								out.append(fileHeader);
								char separator = ';';

								for (MessageItemModel messageItem : exported) {
									if (filter.select(null, null, messageItem)) {
										StringBuilder text = new StringBuilder(35);

										/* Message number: */
										text.append(messageItem.getNumberText() + separator);

										/* Status: at first check message existence, then
										 * check for signable message */
										Message message = messageItem.getMessage();
										if (message != null) { // check message validation
											if (message instanceof SignableMessage) {
												int status = ((SignableMessage) message)
														.validateMessage(messageItem
																.getConnectionInfo(), null);
												text.append(SignableMessage
														.getValidationStatusText(status)).append(separator);
											} else if (message instanceof Message) {
												text.append("not signable").append(separator);
											} else
												text.append(separator);

										} else {
											text.append(notAvailableText).append(separator);
										}
										/* StartTime, EndTime */
										text.append(messageItem.getStartTimeText()).append(
												separator);
										text.append(messageItem.getEndTimeText()).append(separator);
										/* Direction: */
										if (messageItem.isIncoming()) {
											text.append("In").append(separator);
										} else {
											text.append("Out").append(separator);
										}
										/* Type and Protocol/Action, as in the table: */
										text.append(messageItem.getType() != null ? messageItem.getType()
												: notAvailableText).append(separator);
										text.append(messageItem.getAction()).append(separator);

										/* FROM */
										if (messageItem.getFromText() != null) {
											text.append(messageItem.getFromText()).append(separator);
										} else {
											text.append(notAvailableText).append(separator);
										}
										/* TO */
										if (messageItem.getTo() != null) {
											text.append(messageItem.getTo()).append(separator);
										} else {
											text.append(notAvailableText).append(separator);
										}
										/* MESSAGE ID */
										if (messageItem.getMessageId() != null) {
											text.append(messageItem.getMessageId()).append(separator);
										} else {
											text.append(notAvailableText).append(separator);
										}
										if (messageItem.getDiscardReasonText() != null) {
											text
													.append(messageItem.getDiscardReasonText()
															+ separator);
										} else {
											text.append(notAvailableText).append(separator);
										}
										// store message text
										out.append(text + "\n");
									}
									/* In any case update the progress bar: */
									progress.getProgressMonitor().worked(1);
								}
							} catch (IOException e) {
								// An exception without a cause is reported with an empty first
								// argument.
								Throwable cause = e.getCause();
								SearchMode.showError(cause != null ? cause.toString() : "", e
										.getMessage());
								Log.printStackTrace(e);

								try {
									out.close();
								} catch (IOException e1) {
									Log.printStackTrace(e1);
								}
								progress.close();
								// This skips SearchMode.showExportFinished below.
								return; // no finishing
							}
							progress.getProgressMonitor().done();
							progress.close();
							try {
								if (out != null) {
									out.close();
								}
							} catch (IOException e) {
								Log.printStackTrace(e);
							}
							SearchMode.showExportFinished();
						}
					});
				} catch (FileNotFoundException e) {
					Throwable cause = e.getCause();
					SearchMode.showError(cause != null ? cause.toString() : "", e.getMessage());
					Log.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Packs the columns of the message table through {@link MessageTable#packColumns()}.
	 */
	public void packColumns() {
		MessageTable.getInstance().packColumns();
	}

	/**
	 * View the message as an XML tree.
	 * 
	 * @param messageItemModel The message item model which shall be treated.
	 */
	public void showXmlView(MessageItemModel messageItemModel) {
		/* use a document object to render the message as xml */
		File file = messageItemModel.getRawFile();

		/* Create a ParserFactory to use for building the tree.
		 * Make sure to turn on namespace support. */
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);

		DocumentBuilder builder = null;
		Document document = null;

		// This is null without a raw file, and empty if no prolog-to-envelope text is found or
		// reading fails. The document then stays null, and the tree view is built from null.
		String xmlString = file != null ? extractXmlEnvelope(file) : null;

		try {
			if (xmlString != null && !xmlString.isEmpty()) {
				/* do not resolve external entities or DTDs of received data */
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// This feature name is specific to Xerces-based parsers. If a parser does not
				// support it, setFeature throws ParserConfigurationException, which is caught
				// below and leaves the tree empty.
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				builder = factory.newDocumentBuilder();
				document = builder.parse(new ByteArrayInputStream(xmlString.getBytes("UTF-8")));
			}
		} catch (SAXException e) { /* these are not fatal, as tree will be empty */
			Log.warn(new StringBuilder(
					"XML View generation/parsing was erroneous. ").append(e.getMessage())
					.toString());
		} catch (IOException e) { /* these are not fatal, as tree will be empty */
			Log.warn(new StringBuilder(
					"XML View generation/parsing was erroneous. ").append(e.getMessage())
					.toString());
		} catch (ParserConfigurationException e) {
			/* In debug mode, print the corresponding exceptions object. */
			if (Log.isDebug()) {
				// A parser configuration failure is printed only in debug mode; the tree stays
				// empty.
				Log.printStackTrace(e);
			}
		}

		ViewActions.xmlTab.setControl(
				new WsdlTreeView(MessageViewPanel.tabFolder, SWT.BORDER | SWT.SINGLE, document).getTree());
	}

	/**
	 * Extracts a valid XML content from the given file which is more than an XML "prolog"
	 * but also a valid envelope element.
	 * 
	 * @param file Input file which was received or sent on some message channel.
	 * @return A XML string representation of the message inside the given file.
	 */
	private String extractXmlEnvelope(File file) {
		/* the resulting string */
		String xmlString = "";

		/* read the file contents into a charbuffer */
		FileInputStream fis = null;
		InputStreamReader isr = null;
		try {
			fis = new FileInputStream(file);

			/* use UTF-8 */
			isr = new InputStreamReader(new BufferedInputStream(fis), "UTF-8");
			if (file.length() > Integer.MAX_VALUE) {
				isr.close();
				// This RuntimeException is not caught by the IOException handler, so it reaches
				// the caller of showXmlView.
				throw new RuntimeException("file too big");
			}
			// In UTF-8 a character takes at least one byte, so the byte length is enough buffer
			// space. Unread slots stay zero characters. For example, a 100-byte file with 90
			// characters leaves 10 trailing zero characters, which the final ".*" absorbs.
			int length = (int) file.length(); // can not exceed MAX_VALUE
			CharBuffer input = CharBuffer.allocate(length);
			isr.read(input);
			// The read moved the position to the end; resetting it makes the matcher see the text
			// from the start.
			input.position(0);

			/* now, check with a regex if we can extract a sane XML from this!
			 *
			 * we prefix with "^.*" (which is greedy) to skip the HTTP envelope with all headers
			 * and go for an XML prolog ("<?xml..." until the end ("....Envelope>") */
			Pattern p = Pattern.compile("(?s)^.*(<\\?xml.+</\\S+:Envelope>).*$");
			Matcher m = p.matcher(input);
			if (m.matches()) {
				xmlString = m.group(1);
			}

		} catch (IOException e) {
			if (Log.isError()) {
				Log.printStackTrace(e);
			}

		}
		try {
			// Closing the reader also closes the wrapped stream. The stream is closed directly
			// only when the reader was never built.
			if (isr != null) {
				isr.close();
			} else if (fis != null) {
				fis.close();
			}
		} catch (IOException e1) {
			/* nothing to do */
		}

		return xmlString;
	}

	/**
	 * Reads the raw text of the message file copy.
	 * 
	 * @param messageItemModel The message item model.
	 */
	public void showRawMessage(MessageItemModel messageItemModel) {
		/* Read the raw data of this message and show it as a text field. */
		File file = messageItemModel.getRawFile();

		String rawtext = "";

		if (file != null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			BufferedReader br = null;

			try {
				/* try to read the file contents into a string */
				InputStream is = new FileInputStream(file);
				// The raw file is read with the platform default charset. Lines are rejoined with
				// "\n", so CRLF endings come out as LF.
				br = new BufferedReader(new InputStreamReader(is));

				/* append line by line */
				String line;
				while ((line = br.readLine()) != null) {
					rawtext += line + "\n";
				}
			} catch (FileNotFoundException e) {
				Log.warn("Monitoring could not find the raw message.");
			} catch (IOException e) {
				Log.warn("Monitoring could not access the raw message.");
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					/* ignore, the above error message is enough for user information in that case */
					}
				}
			}
		} else {
			rawtext = "No raw data available";
		}
		Text text = new Text(MessageViewPanel.tabFolder, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setEditable(false);
		text.setText(rawtext);
		ViewActions.rawTab.setControl(text);
	}

	/**
	 * Show the message details in a view here. This method is of course only useful for full message objects,
	 * and not for exception objects.
	 * 
	 * @param messageItemModel The item to be viewed in detail.
	 */
	public void showMessageDetails(MessageItemModel messageItemModel) {
		Message message = messageItemModel.getMessage();
		// Without a message object, the detail tab keeps its previous control.
		if (message != null) {
			MessageDetailView msgComp = new MessageDetailView(MessageViewPanel.tabFolder, SWT.NULL, message,
					messageItemModel.getConnectionInfo().getCommunicationManagerId());
			ViewActions.detailTab.setControl(msgComp);
		} /* or else no view in this case */
	}

	/**
	 * Content provider for displaying the data for the MessageTableViewer.
	 *
	 */
	private class MessageContentProvider implements IStructuredContentProvider {

		/**
		 * Add a message to the views content.
		 *
		 * @param model The message object that shall be added to the GUI items.
		 */
		public void addMessage(final MessageItemModel model, long messageNumber) {
			// The map is written before the size check, so the limit counts the new item.
			messagesByNumber.put(Long.valueOf(messageNumber), model);
			messages.add(model); // add data to main model
			final MessageItemModel del;
			// For example, adding the 501st item evicts the oldest one. Its streams and raw file
			// are disposed of here, on the calling thread, before the GUI task runs.
			final int maxMsgCount = 500;
			if (messagesByNumber.size() > maxMsgCount) {
				/* conserve only most current N messages */
				del = messages.remove(0);
				/* dispose of related streams */
				MonitorStreamFactory.dispose(del.getConnectionInfo());
				messagesByNumber.remove(Long.valueOf(del.getMessageNumber()));
				/* remove raw message data for overflowing messages */
				File rawMessageFile = del.getRawFile();
				if (rawMessageFile != null) {
					rawMessageFile.delete();
				}
			} else {
				del = null;
			}

			// run in GUI thread
			DPWSExplorer3.display.asyncExec(new Runnable() {

				@Override
				public void run() {
					MessageTableViewer.getInstance().add(model); // add to GUI
					if (del != null) {
						// Removing the row on the GUI thread, after the add, keeps the table rows
						// in step with the list trimmed above.
						MessageTableViewer.this.remove(del); // remove from GUI
					}
					/* Scroll to the newest element, but only if the user does
					 * not want to have a scroll lock. */
					int size = getTable().getItemCount();
					if (!MessageTableViewer.getInstance().getScrollLock()) {
						getTable().setTopIndex(size - 1); // scroll
					}

					/* If the first message arrives, the menu items can be re-enabled. */
					if ((size == 1) || (size == 10)) {
						MessageTableViewer.getInstance().packColumns();
						MessageViewPanel.clearItem.setEnabled(true);
						MessageViewPanel.refreshItem.setEnabled(true);
						MessageViewPanel.scrollLockItem.setEnabled(true);
					}
				}
			});
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be a LinkedList. The array is a snapshot taken at call time.
			return ((LinkedList<?>) inputElement).toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	public boolean getFiltered() {
		return filtered;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

}
