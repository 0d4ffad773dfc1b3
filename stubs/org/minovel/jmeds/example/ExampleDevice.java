/* Stand-in device for the DPWS stack stand-in: a calculator device that runs in this JVM. */
package org.minovel.jmeds.example;

import java.time.OffsetDateTime;
import java.util.Timer;
import java.util.TimerTask;

import org.minovel.jmeds.JMEDSFramework;
import org.minovel.jmeds.schema.Element;
import org.minovel.jmeds.schema.Type;
import org.minovel.jmeds.service.DefaultDevice;
import org.minovel.jmeds.service.DefaultEventSource;
import org.minovel.jmeds.service.DefaultService;
import org.minovel.jmeds.service.InvocationException;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.parameter.StringValue;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.types.URI;

/**
 * A calculator device: service "CalculatorService" with port type Calculator, whose operation Add
 * returns the sum of its inputs a and b, and whose event source Ticker sends a counter and the
 * time every two seconds while someone is subscribed; the event source Echo sends, as often, a
 * counter and the last Answer its subscribers sent back.
 */
public class ExampleDevice extends DefaultDevice {
	public static final String NAMESPACE = "http://example.minovel.org/calculator";
	public static final QName DEVICE_TYPE = new QName("CalculatorDevice", NAMESPACE);
	public static final QName PORT_TYPE = new QName("Calculator", NAMESPACE);
	public static final URI SCOPE = new URI("http://example.minovel.org/scopes/calculator");
	public static final long TICK_PERIOD = 2000;

	private final DefaultEventSource ticker = new DefaultEventSource("Ticker", PORT_TYPE);
	private final DefaultEventSource echo = new DefaultEventSource("Echo", PORT_TYPE) {
		@Override
		public void responseReceived(ParameterValue response) {
			answer = ((StringValue) response).get();
		}
	};
	private volatile String answer = "";
	private Timer timer;
	private int ticks = 0;

	public ExampleDevice() {
		addFriendlyName("en", "Example Calculator");
		addType(DEVICE_TYPE);
		addScope(SCOPE);
		setManufacturer("minovel example");
		setModelName("Calculator");

		Operation add = new Operation("Add", PORT_TYPE) {
			@Override
			public ParameterValue invokeImpl(ParameterValue input) throws InvocationException {
				ParameterValue output = createOutputValue();
				((StringValue) output.get("sum")).set(String.valueOf(number(input, "a") + number(input, "b")));
				return output;
			}
		};
		add.setInput(new Element(new QName("AddRequest", NAMESPACE), new Type(null, Type.MODEL_SEQUENCE)
				.addElement(new Element(new QName("a", NAMESPACE), Type.DOUBLE))
				.addElement(new Element(new QName("b", NAMESPACE), Type.DOUBLE))));
		add.setOutput(new Element(new QName("AddResponse", NAMESPACE), new Type(null, Type.MODEL_SEQUENCE)
				.addElement(new Element(new QName("sum", NAMESPACE), Type.DOUBLE))));
		ticker.setOutput(new Element(new QName("Tick", NAMESPACE), new Type(null, Type.MODEL_SEQUENCE)
				.addElement(new Element(new QName("count", NAMESPACE), Type.INT))
				.addElement(new Element(new QName("time", NAMESPACE), Type.DATE_TIME))));
		echo.setOutput(new Element(new QName("Echo", NAMESPACE), new Type(null, Type.MODEL_SEQUENCE)
				.addElement(new Element(new QName("count", NAMESPACE), Type.INT))
				.addElement(new Element(new QName("answer", NAMESPACE), Type.STRING))));
		echo.setInput(new Element(new QName("Answer", NAMESPACE), Type.STRING));

		DefaultService service = new DefaultService("CalculatorService");
		service.addOperation(add);
		service.addEventSource(ticker);
		service.addEventSource(echo);
		addService(service);
	}

	/** The number in the input's child element; a missing or malformed one is a fault. */
	private static double number(ParameterValue input, String name) throws InvocationException {
		ParameterValue value = input == null ? null : input.get(name);
		String text = value instanceof StringValue ? ((StringValue) value).get() : null;
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			StringValue detail = new StringValue(new QName("InvalidNumber", NAMESPACE), Type.STRING);
			detail.set(name + " = " + text);
			throw new InvocationException("Not a number: " + name, detail);
		}
	}

	@Override
	public synchronized void start() {
		super.start();
		timer = new Timer("ExampleDevice ticker", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (ticker.getSubscriptionCount() > 0) {
					ParameterValue tick = ticker.createOutputValue();
					((StringValue) tick.get("count")).set(String.valueOf(++ticks));
					((StringValue) tick.get("time")).set(OffsetDateTime.now().withNano(0).toString());
					ticker.fire(tick);
				}
				if (echo.getSubscriptionCount() > 0) {
					ParameterValue event = echo.createOutputValue();
					((StringValue) event.get("count")).set(String.valueOf(++ticks));
					((StringValue) event.get("answer")).set(answer);
					echo.fire(event);
				}
			}
		}, TICK_PERIOD, TICK_PERIOD);
	}

	@Override
	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.stop();
	}

	/** Starts the stack if needed, then one device; the arguments "user password" protect it. */
	public static void main(String[] args) {
		if (!JMEDSFramework.isRunning()) {
			JMEDSFramework.start(args);
		}
		ExampleDevice device = new ExampleDevice();
		if (args.length == 2) {
			device.setCredentials(args[0], args[1]);
		}
		device.start();
	}
}
