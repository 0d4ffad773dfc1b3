/*
 * Checks FilterEvaluator against hand-built filter groups: message items are tested on two
 * MessageItemModel fixtures, and device items on a running ExampleDevice that is looked up through
 * the JMEDS registry. Each check puts its groups into the static ExplorerConfig.messageFilters or
 * filterGroups and then calls evaluateMessage or evaluateDevice, so the groups reach the evaluator
 * through shared config rather than as arguments. tearDown nulls both lists after every test. Each
 * item carries an optional NOT and an AND/OR joining it to the next item, and each group carries
 * the same kind of operator toward the next group.
 */
package flattened.filtermodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.minovel.jmeds.JMEDSFramework;
import org.minovel.jmeds.communication.ConnectionInfo;
import org.minovel.jmeds.dispatch.DeviceServiceRegistry;
import org.minovel.jmeds.example.ExampleDevice;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.message.discovery.HelloMessage;
import org.minovel.jmeds.message.discovery.ProbeMessage;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;

import flattened.config.ExplorerConfig;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filter.ActionFilterItem;
import flattened.filter.DeviceUuidFilterItem;
import flattened.filter.DirectionFilterItem;
import flattened.filter.FilterItemDeviceType;
import flattened.filter.FilterItemFromAddress;
import flattened.filter.FilterItemMessageType;
import flattened.filter.FilterItemServiceId;
import flattened.filter.FilterItemServiceType;
import flattened.filter.FilterItemTCPPort;
import flattened.filter.FilterItemToAddress;
import flattened.filter.HostFilterItem;
import flattened.filter.ScopeFilterItem;
import flattened.filter.ServiceUuidFilterItem;
import flattened.model.MessageItemModel;

/**
 * The match rules of the message and device filter items, NOT, and AND/OR across items and groups,
 * as FilterEvaluator applies ExplorerConfig.messageFilters and ExplorerConfig.filterGroups.
 */
public class FilterEvaluatorTest {

	/**
	 * Short aliases for the operators; a null operator slot means no NOT, or no join to a
	 * following item or group.
	 */
	private static final LogicalOperator NOT = LogicalOperator.NOT, AND = LogicalOperator.AND, OR = LogicalOperator.OR;

	/** An incoming Hello from 10.0.0.5 without a To address. */
	private final MessageItemModel hello = new MessageItemModel(1L, 1, new HelloMessage(new MessageHeader("urn:hello", null, null), null),
			null, new ConnectionInfo("10.0.0.5:3702", null, true), -1, null, "Hello", "urn:hello", null, 0, 0);
	/** An outgoing Probe to the multicast address. */
	private final MessageItemModel probe = new MessageItemModel(2L, 2, new ProbeMessage(new MessageHeader("urn:probe", null, null), null, null),
			null, new ConnectionInfo("127.0.0.1:5000", "239.255.255.250:3702", false), -1, null, "Probe", "urn:probe", null, 0, 0);

	@After
	public void tearDown() {
		// Both lists are static, so a list left set here would filter messages and devices in
		// other tests.
		ExplorerConfig.messageFilters = null;
		ExplorerConfig.filterGroups = null;
	}

	/**
	 * Items are added in the order given, which is the order in which their AND/OR operators are
	 * applied; binaryOp joins this group to the group after it.
	 */
	private static FilterGroup group(LogicalOperator binaryOp, UnaryFilterItem... items) {
		FilterGroup group = new FilterGroup(binaryOp);
		for (UnaryFilterItem item : items) {
			group.addFilterItem(item);
		}
		return group;
	}

	private boolean passes(MessageItemModel message, FilterGroup... groups) {
		// The whole message filter list is replaced on each call, so every assertion sees only the
		// groups it passes in.
		ExplorerConfig.messageFilters = new Vector<FilterGroup>(Arrays.asList(groups));
		return FilterEvaluator.evaluateMessage(message);
	}

	@Test
	public void messageItemsMatchTheirFieldWithNot() {
		// With an empty filter list, a message passes.
		assertTrue(passes(hello));
		assertTrue(passes(hello, group(null, new FilterItemMessageType("HelloMessage", null, null))));
		assertFalse(passes(hello, group(null, new FilterItemMessageType("HelloMessage", NOT, null))));
		assertTrue(passes(hello, group(null, new DirectionFilterItem("In", null, null))));
		assertFalse(passes(probe, group(null, new DirectionFilterItem("In", null, null))));
		assertTrue(passes(hello, group(null, new FilterItemFromAddress("10.0.", null, null))));
		assertFalse(passes(probe, group(null, new FilterItemFromAddress("10.0.", null, null))));
		assertTrue(passes(probe, group(null, new FilterItemToAddress("239.", null, null))));
		// a message without a To address matches no prefix, and NOT keeps it
		assertFalse(passes(hello, group(null, new FilterItemToAddress("", null, null))));
		assertTrue(passes(hello, group(null, new FilterItemToAddress("239.", NOT, null))));
	}

	@Test
	public void actionMatchModes() {
		// The two arrays pair up by index: under its mode, each matching string fits "urn:hello",
		// for example "llo" ends it and "n:hel" lies inside it, while "x" fits under no mode.
		String[] modes = { "startsWith", "endsWith", "equals", "contains" };
		String[] matching = { "urn:he", "llo", "urn:hello", "n:hel" };
		for (int i = 0; i < modes.length; i++) {
			// The mode name is passed as the assertion message, so a failure names the mode that
			// broke.
			assertTrue(modes[i], passes(hello, group(null, new ActionFilterItem(matching[i], modes[i], null, null))));
			assertFalse(modes[i], passes(hello, group(null, new ActionFilterItem(matching[i], modes[i], NOT, null))));
			assertFalse(modes[i], passes(hello, group(null, new ActionFilterItem("x", modes[i], null, null))));
		}
	}

	@Test
	public void andBindsStrongerThanOrAcrossItemsAndGroups() {
		// Hello AND Out (false) OR To 239. : per message
		FilterGroup items = group(null, new FilterItemMessageType("HelloMessage", null, AND),
				new DirectionFilterItem("Out", null, OR), new FilterItemToAddress("239.", null, null));
		// Hello: Hello true AND Out false gives false, and OR To "239." is false because it has no
		// To address, so the result is false. Probe: false AND true gives false, then OR true
		// gives true, since AND is applied before OR.
		assertFalse(passes(hello, items));
		assertTrue(passes(probe, items));
		// groups chain the same way: (In) AND (Hello), then (Probe) OR (In)
		FilterGroup in = group(AND, new DirectionFilterItem("In", null, null));
		assertTrue(passes(hello, in, group(null, new FilterItemMessageType("HelloMessage", null, null))));
		assertFalse(passes(probe, in, group(null, new FilterItemMessageType("HelloMessage", null, null))));
		FilterGroup probes = group(OR, new FilterItemMessageType("ProbeMessage", null, null));
		// Hello is not a Probe, but the OR with the In group lets it pass: false OR true is true.
		assertTrue(passes(hello, probes, group(null, new DirectionFilterItem("In", null, null))));
		// reduceExpression works on the textual form, with & taken before |:
		// (true&false)|(false&true) becomes false|false, which gives false.
		assertEquals("false", FilterEvaluator.reduceExpression("true&false|false&true"));
	}

	@Test
	public void aGroupKeepsItsOperatorThroughItsMemento() {
		FilterGroup restored = new FilterGroup();
		// A round trip through the memento must keep the group's OR operator and its single item.
		restored.readFromMemento(group(OR, new DirectionFilterItem("In", null, null)).getAsMemento());
		assertEquals(OR, restored.getBinaryOp());
		assertEquals(1, restored.getFilterItems().size());
	}

	@Test
	public void deviceItemsMatchTheStandInDevice() throws Exception {
		// The stack is started directly, without the UI, so that the device can be looked up.
		JMEDSFramework.start(new String[0]);
		ExampleDevice device = new ExampleDevice();
		device.start();
		try {
			DeviceReference devRef = DeviceServiceRegistry.getDeviceReference(device.getEndpointReference(), SecurityKey.EMPTY_KEY, "DPWS");
			// The device's first service supplies the service address, id and port that the
			// service items are matched against.
			ServiceReference servRef = devRef.getDevice().getServiceReferences(devRef.getSecurityKey()).next();
			String deviceAddress = devRef.getEndpointReference().getAddress().toString();
			String serviceAddress = servRef.getEprInfos().next().getEndpointReference().getAddress().toString();
			String port = String.valueOf(servRef.getEprInfos().next().getEndpointReference().getAddress().getPort());
			String namespace = ExampleDevice.NAMESPACE + "/";
			// Each row holds one item that matches the device and one item of the same kind that
			// does not; the rfc3986 scope row matches even with its host written in upper case.
			UnaryFilterItem[][] matchingAndNot = {
					{ new FilterItemDeviceType(namespace + "CalculatorDevice", null, null), new FilterItemDeviceType(namespace + "Other", null, null) },
					{ new ScopeFilterItem(ExampleDevice.SCOPE.toString(), "strcmp0", null, null), new ScopeFilterItem("http://example.minovel.org/scopes", "strcmp0", null, null) },
					{ new ScopeFilterItem("http://EXAMPLE.minovel.org/scopes", "rfc3986", null, null), new ScopeFilterItem("http://example.minovel.org/other", "rfc3986", null, null) },
					{ new HostFilterItem("127.0.0.1", null, null), new HostFilterItem("10.0.0.1", null, null) },
					{ new DeviceUuidFilterItem(deviceAddress, null, null), new DeviceUuidFilterItem("urn:uuid:other", null, null) },
					{ new FilterItemServiceId(servRef.getServiceId().toString(), null, null), new FilterItemServiceId("OtherService", null, null) },
					{ new FilterItemServiceType(namespace + "Calculator", null, null), new FilterItemServiceType(namespace + "Other", null, null) },
					{ new FilterItemTCPPort(port, null, null), new FilterItemTCPPort("1", null, null) },
					{ new ServiceUuidFilterItem(serviceAddress, null, null), new ServiceUuidFilterItem("http://127.0.0.1:1/x", null, null) } };
			for (UnaryFilterItem[] pair : matchingAndNot) {
				ExplorerConfig.filterGroups = new Vector<FilterGroup>(Arrays.asList(group(null, pair[0])));
				assertTrue(pair[0].toString(), FilterEvaluator.evaluateDevice(devRef, null, null));
				// A matching item passes both for the device reference alone and for the service
				// reference alone, so both inputs of evaluateDevice are covered.
				assertTrue(pair[0].toString(), FilterEvaluator.evaluateDevice(null, servRef, null));
				// The same instance is given NOT while its group still holds it, so the next check
				// sees the item inverted.
				pair[0].unaryOp = NOT;
				assertFalse(pair[0].toString(), FilterEvaluator.evaluateDevice(devRef, null, null));
				ExplorerConfig.filterGroups = new Vector<FilterGroup>(Arrays.asList(group(null, pair[1])));
				assertFalse(pair[1].toString(), FilterEvaluator.evaluateDevice(devRef, null, null));
			}
			// a device type OR a wrong host passes; AND does not
			ExplorerConfig.filterGroups = new Vector<FilterGroup>(Arrays.asList(group(null,
					new FilterItemDeviceType(namespace + "CalculatorDevice", null, OR), new HostFilterItem("10.0.0.1", null, null))));
			assertTrue(FilterEvaluator.evaluateDevice(devRef, null, null));
			// Changing the first item's operator in place changes the result: OR gave true OR
			// false, which is true, while AND gives true AND false, which is false.
			ExplorerConfig.filterGroups.get(0).getFilterItems().get(0).setBinaryOp(AND);
			assertFalse(FilterEvaluator.evaluateDevice(devRef, null, null));
		} finally {
			// The device is stopped even when an assertion fails, so no device is left running.
			device.stop();
		}
	}
}
