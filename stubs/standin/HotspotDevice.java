/*
 * Stand-in for the hotspot device (the device itself is not rebuilt): a plain HTTP server on this
 * machine holding the device's state as one XML document per file. GET
 * /xml_action.cgi?method=get&file=NAME answers the file; method=set merges the posted RGW
 * elements into it. restore_defaults reloads the defaults, reset answers 200, message serves
 * pages of ten SMS and applies read/delete/send, upgrade_info follows the Actions that the About
 * screen posts. It also serves the speed-test server's files (url file, download, upload PUT).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class HotspotDevice {
	/** The speed-test link's rate for downloads and uploads: 1,000 bytes a millisecond (8 Mbit/s). */
	private static final int BYTES_PER_MS = 1000;
	/** Size in bytes of the speed-test download file, a 256 x 256 24-bit BMP. */
	public static final int DOWNLOAD_SIZE = 54 + 256 * 256 * 3;

	private static final String[][] DEFAULTS = {
		{"status1", "<RGW><sysinfo><version_num>XX808_06.01</version_num><hardware_version>HW808_V2</hardware_version></sysinfo>"
			+ "<wan><sys_submode>3</sys_submode><wan_link_status>Connected</wan_link_status><ip>10.64.12.7</ip>"
			+ "<mask>255.255.255.0</mask><gateway>10.64.12.1</gateway><dns1>10.64.0.2</dns1><dns2>10.64.0.3</dns2></wan>"
			+ "<rssi>14</rssi><cellular><sim_status>0</sim_status></cellular><lan><mac>00:1E:10:1F:00:01</mac></lan>"
			+ "<payment><payment_day>12</payment_day><payment_package>2048</payment_package></payment>"
			+ "<statistics><WanStatistics><tx_byte_all>1048576</tx_byte_all><rx_byte_all>3145728</rx_byte_all></WanStatistics></statistics>"
			+ "<client_list><Item><name>phone</name><conn_time>1 hours, 2 mins, 3 secs</conn_time><mac>A0:B1:C2:D3:E4:F5</mac>"
			+ "<ip_address>10.10.0.100</ip_address></Item></client_list></RGW>"},
		{"battery_charge", "<RGW><battery_charge><battery><capacity>80</capacity></battery>"
			+ "<charge><status>0</status><type>0</type></charge></battery_charge></RGW>"},
		{"upgrade_info", "<RGW><upgrade_info><NewPackage>0</NewPackage><IsUpdFromNet>0</IsUpdFromNet><UpgradeState>0</UpgradeState>"
			+ "<Action>0</Action><ForceUpgrade>0</ForceUpgrade><Desc_en>Bug fixes</Desc_en><Desc_cn>Bug fixes</Desc_cn>"
			+ "<version>XX808_07.00</version><Upgradeinfo><Version>XX808_07.00</Version></Upgradeinfo>"
			+ "<DownloadProgress>0</DownloadProgress><Size>4000</Size></upgrade_info></RGW>"},
		{"uapxb_wlan_security_settings", "<RGW><wlan_security><ssid>Hotspot-808</ssid><mode>WPA2-PSK</mode>"
			+ "<WPA2-PSK><key>12345678</key></WPA2-PSK></wlan_security></RGW>"},
		{"app_fun_support_list", "<RGW><function_list><battery>1</battery><flux_set>1</flux_set><flux_adjust>1</flux_adjust>"
			+ "<allow_update>1</allow_update><support_update>00</support_update></function_list></RGW>"},
		{"message", "<RGW><message><message_list/></message></RGW>"},
	};

	private final HttpServer server;
	private final Map<String, Document> files = new HashMap<String, Document>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean failing = false;

	private HotspotDevice(int port) throws IOException {
		restoreDefaults();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a device answering on 127.0.0.1 at the given port. */
	public static HotspotDevice start(int port) throws IOException {
		return new HotspotDevice(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** While failing, every request is answered 500. */
	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	/** The current document of a file, or null. */
	public synchronized String file(String name) {
		Document doc = files.get(name);
		return doc == null ? null : doc.asXML();
	}

	/** Replaces a file's document; null removes the file, which is then answered 404. */
	public synchronized void put(String name, String xml) throws DocumentException {
		if (xml == null) {
			files.remove(name);
		} else {
			files.put(name, DocumentHelper.parseText(xml));
		}
	}

	/** Each request as "METHOD file body", in the order they came. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Adds an SMS to the device's inbox, unread. */
	public synchronized void addMessage(int index, String from, String subject, String received) {
		Element item = files.get("message").getRootElement().element("message").element("message_list").addElement("Item");
		item.addElement("index").setText(String.valueOf(index));
		item.addElement("from").setText(from);
		item.addElement("subject").setText(subject);
		item.addElement("received").setText(received);
		item.addElement("status").setText("0");
	}

	private synchronized void restoreDefaults() {
		try {
			for (String[] file : DEFAULTS) {
				put(file[0], file[1]);
			}
		} catch (DocumentException e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean speedTest = path.equals("/android_testspeed_download.bmp") || path.equals("/android-upload-pak.jpg");
		byte[] body = readAll(exchange.getRequestBody(), speedTest);
		String query = exchange.getRequestURI().getQuery();
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		String file = params.containsKey("file") ? params.get("file") : path;
		String text = new String(body, StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + file + " " + text);
		int code = 200;
		byte[] answer;
		if (failing) {
			code = 500;
			answer = new byte[0];
		} else if (path.equals("/APP_SPEED_TEST/android_url.txt")) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			answer = ("<url><download_url>http://" + host + "/android_testspeed_download.bmp</download_url></url>")
					.getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/android_testspeed_download.bmp")) {
			answer = bitmap();
		} else if (path.equals("/android-upload-pak.jpg")) {
			answer = String.valueOf(body.length).getBytes(StandardCharsets.UTF_8);
		} else {
			String xml;
			if (path.equals("/defaults/app_fun_support_list.xml")) {
				xml = file("app_fun_support_list");
			} else if ("set".equals(params.get("method"))) {
				xml = set(file, text);
			} else {
				xml = get(file);
			}
			if (xml == null) {
				code = 404;
				xml = "";
			}
			answer = xml.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		for (int at = 0; at < answer.length; at += 16000) {
			int count = Math.min(16000, answer.length - at);
			out.write(answer, at, count);
			pace(speedTest, count);
		}
		out.close();
	}

	private synchronized String get(String file) {
		if (file.equals("restore_defaults")) {
			restoreDefaults();
			return "<RGW/>";
		}
		if (file.equals("reset")) {
			return "<RGW/>";
		}
		Document doc = files.get(file);
		if (doc != null && file.equals("upgrade_info")) {
			Element info = doc.getRootElement().element("upgrade_info");
			if (info.elementText("UpgradeState").equals("1")) {
				int size = Integer.parseInt(info.elementText("Size"));
				int progress = Math.min(size, Integer.parseInt(info.elementText("DownloadProgress")) + size / 4);
				info.element("DownloadProgress").setText(String.valueOf(progress));
				if (progress == size) {
					info.element("UpgradeState").setText("2");
				}
			}
		}
		return doc == null ? null : doc.asXML();
	}

	private synchronized String set(String file, String body) {
		Element posted;
		try {
			posted = DocumentHelper.parseText(body).getRootElement();
		} catch (DocumentException e) {
			return null;
		}
		if (file.equals("message")) {
			return message(posted.element("message"));
		}
		Document doc = files.get(file);
		if (doc == null) {
			doc = DocumentHelper.createDocument(DocumentHelper.createElement("RGW"));
			files.put(file, doc);
		}
		merge(doc.getRootElement(), posted);
		if (file.equals("upgrade_info")) {
			upgradeAction(doc.getRootElement().element("upgrade_info"));
		}
		return doc.asXML();
	}

	private static void merge(Element into, Element from) {
		for (Element child : from.elements()) {
			Element target = into.element(child.getName());
			if (target == null) {
				target = into.addElement(child.getName());
			}
			if (child.elements().isEmpty()) {
				target.setText(child.getText());
			} else {
				merge(target, child);
			}
		}
	}

	/** 1 query, 10 download, 11 cancel, 20 apply the downloaded firmware. */
	private void upgradeAction(Element info) {
		String action = info.elementText("Action");
		if (action.equals("1")) {
			info.element("IsUpdFromNet").setText("2");
			info.element("NewPackage").setText("1");
		} else if (action.equals("10")) {
			info.element("UpgradeState").setText("1");
			info.element("DownloadProgress").setText("0");
		} else if (action.equals("11")) {
			info.element("UpgradeState").setText("0");
			info.element("DownloadProgress").setText("0");
		} else if (action.equals("20") && info.elementText("UpgradeState").equals("2")) {
			String version = info.element("Upgradeinfo").elementText("Version");
			files.get("status1").getRootElement().element("sysinfo").element("version_num").setText(version);
			info.element("NewPackage").setText("0");
			info.element("UpgradeState").setText("0");
			info.element("DownloadProgress").setText("0");
		}
	}

	private String message(Element request) {
		Element list = files.get("message").getRootElement().element("message").element("message_list");
		String read = request.elementText("read_message_table");
		String delete = request.elementText("delete_message_table");
		List<String> readIndexes = read == null ? Collections.<String>emptyList() : List.of(read.split(","));
		List<String> deleteIndexes = delete == null ? Collections.<String>emptyList() : List.of(delete.split(","));
		for (Element item : new ArrayList<Element>(list.elements("Item"))) {
			if (readIndexes.contains(item.elementText("index"))) {
				item.element("status").setText("1");
			}
			if (deleteIndexes.contains(item.elementText("index"))) {
				list.remove(item);
			}
		}
		Element send = request.element("send_message");
		if (send != null) {
			Element sent = files.get("message").getRootElement().element("message").element("sent_list");
			if (sent == null) {
				sent = files.get("message").getRootElement().element("message").addElement("sent_list");
			}
			sent.addElement("pdu").setText(send.elementText("pdu"));
		}
		String pageText = request.elementText("page_number");
		int page = pageText == null ? 1 : Integer.parseInt(pageText.trim());
		List<Element> items = list.elements("Item");
		Element rgw = DocumentHelper.createElement("RGW");
		Element answer = rgw.addElement("message");
		answer.addElement("page_number").setText(String.valueOf(page));
		answer.addElement("total_number").setText(String.valueOf(items.size()));
		Element pageList = answer.addElement("message_list");
		for (int i = (page - 1) * 10; i < Math.min(items.size(), page * 10); i++) {
			pageList.add(items.get(i).createCopy());
		}
		return rgw.asXML();
	}

	/** A real 24-bit BMP of DOWNLOAD_SIZE bytes: a gray gradient. */
	private static byte[] bitmap() {
		byte[] bmp = new byte[DOWNLOAD_SIZE];
		int[][] header = {{0, 'B'}, {1, 'M'}, {10, 54}, {14, 40}, {26, 1}, {28, 24}};
		for (int[] field : header) {
			bmp[field[0]] = (byte) field[1];
		}
		writeInt(bmp, 2, DOWNLOAD_SIZE);
		writeInt(bmp, 18, 256);
		writeInt(bmp, 22, 256);
		writeInt(bmp, 34, DOWNLOAD_SIZE - 54);
		for (int i = 54; i < DOWNLOAD_SIZE; i++) {
			bmp[i] = (byte) ((i - 54) / 3 % 256);
		}
		return bmp;
	}

	private static void writeInt(byte[] bytes, int at, int value) {
		for (int i = 0; i < 4; i++) {
			bytes[at + i] = (byte) (value >> (8 * i));
		}
	}

	private static byte[] readAll(InputStream in, boolean paced) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16000];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			pace(paced, count);
		}
		return out.toByteArray();
	}

	/** Holds a speed-test transfer to the link's rate. */
	private static void pace(boolean paced, int bytes) throws IOException {
		if (paced) {
			try {
				Thread.sleep(Math.max(1, bytes / BYTES_PER_MS));
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}
}
