/*
 * Stand-in for the payment channel behind LwService.goToYBALPay, a billing service that is not
 * rebuilt here. It keeps each order that it receives and answers unpaid; only a test's own call to
 * setPaid makes it answer paid.
 */
package stub.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayChannel {
	public static final List<Map<String, String>> received = new ArrayList<Map<String, String>>();
	private static boolean paid;

	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static synchronized boolean pay(Map<String, String> order) {
		received.add(order);
		return paid;
	}
}
