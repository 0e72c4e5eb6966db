/*
 * Finds bridges on the local network by up to three routes: SSDP replies, a cloud discovery
 * endpoint, and a probe of every address in the local /24. The merged list goes to a callback from
 * a background thread. findBridges runs the enabled routes in a fixed order (SSDP, then cloud,
 * then subnet) and appends a BridgeInfo only if the list holds no equal one, so the earliest route
 * to find a bridge supplies its entry. The subnet route takes its prefix from getLocalAddress,
 * builds 254 host strings and has probeHosts fetch them concurrently.
 */
package bridge.api;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostScanTask {

	/**
	 * Reads the JSON array from the URL in system property all4hue.cloud.url, or the public
	 * discovery endpoint by default, and maps each entry that has both id and internalipaddress to
	 * a BridgeInfo. Any network or parse failure yields an empty list, not an exception. The port
	 * comes from the entry's port field, defaulting to 80; port 443 makes the entry secure with
	 * model BSB002, any other port insecure with BSB001.
	 */
	private ArrayList discoverViaCloud(final boolean v2) {
		ArrayList arrayList = new ArrayList();
		// 0 = success, 10001 = cloud discovery failed
		int supportStatus = 0;
		String disover = "";
		
		try {
			URL url = new URL(System.getProperty("all4hue.cloud.url", "https://discovery.meethue.com"));
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
			
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setConnectTimeout(5000);
			httpUrlConnection.connect();
			
			InputStream inp = httpUrlConnection.getInputStream();
			int responseCode = httpUrlConnection.getResponseCode();
			// read buffered
			BufferedReader reader = new BufferedReader(new InputStreamReader(inp));
			disover = "";
			String opt = "";
			// Lines are joined without separators, which JSON parsing does not need.
			while ((opt = reader.readLine()) != null)
			    disover += opt;
			reader.close();
			
			inp.close();
			httpUrlConnection.disconnect();
			
		} catch (Exception ex) {
			String msg = ex.getMessage();
			// Marks failure so parsing is skipped and the empty list is returned.
			supportStatus = 10001;
		}
		
		if (supportStatus == 0) {
			JSONArray array = null;
			try {
				// A malformed body leaves array null, which the check below treats like an empty
				// response.
				array = new JSONArray(String.valueOf(disover));
			} catch (Exception e) {
			}
			
			if (array != null && array.length() > 0) {
				for (int i=0; i < array.length(); i++) {
					JSONObject obj = null;
					try {
						obj = array.getJSONObject(i);
					} catch (Exception ex) {
					}
					if (obj != null && obj.length() > 0) {
						String bridgeId = "";
						try {
							bridgeId = obj.getString("id");
						} catch (Exception ex) {
						}
						String bridgeAddress = "";
						try {
							bridgeAddress = obj.getString("internalipaddress");
						} catch (Exception ex) {
						}
						int port = 80;
						try {
							port = obj.getInt("port");
						} catch (Exception ex) {
						}
						
						if (bridgeId.length() > 0 && bridgeAddress.length() > 0) {
							// Example: a 16-character id aabbccfffe112233 keeps its first six and
							// last six characters, giving aabbcc112233, then is lower-cased; ids
							// of other lengths pass through unchanged.
							String shortId = shortenBridgeId(bridgeId.trim()).toLowerCase();
							if (shortId.startsWith("ecb5fa")) {
								continue;
							} else {
								if (port == 443) {
									arrayList.add(new BridgeInfo(bridgeAddress, port, true, shortId, bridgeId, "BSB002"));
								} else {
									arrayList.add(new BridgeInfo(bridgeAddress, port, false, shortId, bridgeId, "BSB001"));
								}
							}
						}
					}
				}
			}
		}
		return arrayList;
	}
	
	/**
	 * Strips existing colons, then puts a colon after every two characters of a 12-character
	 * value, so aabbcc112233 and aa:bb:cc:11:22:33 both become aa:bb:cc:11:22:33. Any other length
	 * returns the input unchanged, and null returns null.
	 */
	public static String formatMacAddress(String macAddress) {
		if (macAddress == null) return null;
		
		String ret = macAddress.replace(":", "");
		if (ret.length() != 12) return macAddress;
		ret = new StringBuffer().append(ret.substring(0, 2)).append(":").append(ret.substring(2, 4)).append(":").append(ret.substring(4, 6)).append(":").append(ret.substring(6, 8)).append(":").append(ret.substring(8, 10)).append(":").append(ret.substring(10, 12)).toString();
		return ret;
	}

	/**
	 * Drops characters 6 to 9 of a 16-character id, leaving 12. Any other length, including a
	 * value already 12 long, is returned as is.
	 */
	public static String shortenBridgeId(String bridgeId) {
		if (bridgeId == null) return null;
		
		String bshort = bridgeId;
		
		if (bridgeId.length() != 16) return bridgeId;
		bshort = new StringBuffer().append(bridgeId.substring(0, 6)).append(bridgeId.substring(10)).toString();
		
		return bshort;
	}

	/**
	 * Returns at once; discovery runs on a new thread, which ends by calling either onList with
	 * the merged list or onError with code 10004 when nothing was found. With a null callback the
	 * result is discarded.
	 */
	public void findBridges(final boolean ssdp, final boolean subnet, final boolean cloud, final ListCallback callback, final boolean v2) {
		Thread uPnPScanTask = new Thread() {
			public void run() {
				
				ArrayList arrayList = new ArrayList();
				
				if (ssdp == true) {
					SsdpScanner ssdpScanner = new SsdpScanner();
					List responses = ssdpScanner.discover();
					
					for (int i=0; i < responses.size(); i++) {
						String s = (String)(responses.get(i));
						// Only replies containing IpBridge at a position past 0 are parsed.
						int bridgeId = s.indexOf("IpBridge");
						if (bridgeId > 0) {
							int location = s.indexOf("LOCATION: http://");
							if (s.length() > location + 32) {
								Pattern p = Pattern.compile("http:\\/\\/([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3})");
								Matcher m = p.matcher(s);
								String bridgeAddress = "";
								boolean bl = m.find();
								if (bl) {
									try {
										bridgeAddress = m.group(1);
									} catch (Exception ex) {
									}
								}
								
								// Takes the 12 alphanumerics after the last such hyphen in the USN
								// uuid as the MAC; shortenBridgeId leaves a 12-character value
								// unchanged.
								p = Pattern.compile("USN: uuid:.+-([0-9a-zA-Z]{12})");
								m = p.matcher(s);
								bl = m.find();
								String macAddress = "";
								if (bl) {
									try {
										macAddress = m.group(1);
										macAddress = shortenBridgeId(macAddress);
									} catch (Exception ex) {
									}
								}
								
								// The hue-bridgeid header, if present, becomes the bridge id;
								// otherwise it stays empty.
								p = Pattern.compile("hue-bridgeid:\\s*([0-9a-zA-Z]*)");
								m = p.matcher(s);
								bl = m.find();
								String deviceUdn = "";
								if (bl) {
									try {
										deviceUdn = m.group(1);
									} catch (Exception ex) {
									}
								}
								
								// Replies without a USN identifier of at least 12 characters are
								// dropped.
								if (macAddress != null && bridgeAddress != null && macAddress.length() >= 12) {
									if (macAddress.length() > 12) {
										macAddress = macAddress.substring(0, 12);
									}
									
									int port;
									String modelId;
									// SSDP replies carry no port, so v2 alone picks 443 with
									// BSB002 or 80 with BSB001.
									if (v2) {
										port = 443;
										modelId = "BSB002";
									} else {
										port = 80;
										modelId = "BSB001";
									}
									BridgeInfo hostChecker = new BridgeInfo(bridgeAddress.trim(), port, v2, macAddress.trim(), deviceUdn, modelId);
									
									// Duplicates are judged by BridgeInfo.equals; the cloud and
									// subnet stages use the same check.
									if (arrayList.contains(hostChecker) == false) {
										arrayList.add(hostChecker);
									}
								}
							}
						}
					}
				}
				
				if (cloud == true) {
					ArrayList list = discoverViaCloud(v2);
					if (list.size() > 0) {
						for (int i=0; i < list.size(); i++) {
							BridgeInfo hostChecker = (BridgeInfo)list.get(i);
							if (arrayList.contains(hostChecker) == false) {
								arrayList.add(hostChecker);
							}
						}
					}
				}
				
				if (subnet == true) {
					ArrayList list = scanSubnet(v2);
			       	if (list.size() > 0) {
			       		for (int j=0; j < list.size(); j++) {
			       			BridgeInfo hostChecker = (BridgeInfo)list.get(j);
			       			if (arrayList.contains(hostChecker) == false) {
				       			arrayList.add(hostChecker);
			       			}
			       		}
			        }
				}
       			
       			if (arrayList.size() > 0) {
               		if (callback != null) callback.onList(arrayList);
                } else {
                	if (callback != null) callback.onError(10004, "No Hue Bridge found");
                }
			}
		};
		uPnPScanTask.start();
	}

	/**
	 * Returns the all4hue.local.address property if it is set. Otherwise it returns the first IPv4
	 * address of the first interface that is up, not loopback, and has no rmnet in its display
	 * name. It returns null when no interface qualifies or enumeration fails.
	 */
	public String getLocalAddress() {
		String ip = System.getProperty("all4hue.local.address");
		if (ip != null) return ip;
		try {
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			if (e == null) {
				return null;
			}
			while (e.hasMoreElements()){
				NetworkInterface n = (NetworkInterface) e.nextElement();
				if (n.isLoopback()) {
					continue;
				} else if (!n.isUp()) {
					continue;
				} else if (n.getDisplayName().contains("rmnet")) {
					continue;
				}

				Enumeration<InetAddress> ee = n.getInetAddresses();
				while (ee.hasMoreElements()){
					InetAddress i = (InetAddress) ee.nextElement();
					if (i instanceof Inet4Address) {
						ip = i.getHostAddress();
						return ip;
					}
				}
			}
		} catch (SocketException ignored) {
		}
		return ip;
	}
	
	/**
	 * Submits one BridgeConfigFetcher per host to a 100-thread pool, waits up to 15 seconds for
	 * the pool, then turns each future with a non-null result into a BridgeInfo. That BridgeInfo's
	 * port (443 or 80) and secure flag come from v2, while host, MAC, id, model and name come from
	 * the fetched result. A future still pending gets 10 ms more; its timeout is caught and
	 * printed, and that host is left out.
	 */
	public ArrayList probeHosts(List hosts, final boolean v2) {
    	ArrayList arrayList = new ArrayList();
    	ArrayList futures = new ArrayList();
    	ExecutorService pool = Executors.newFixedThreadPool(100);
    	
    	// probe every host concurrently
		for(int i = 0; i < hosts.size(); i++) {
			String url = (String)hosts.get(i);
			Future future = pool.submit(new BridgeConfigFetcher(url, v2));
			if (future != null) futures.add(future);
		}
        
        try {
			pool.shutdown();
			// The boolean result is not checked; any task still running is dealt with by the short
			// get below.
			pool.awaitTermination(15, TimeUnit.SECONDS);
		} catch (InterruptedException e1) {
		}
		
		for(int j = 0; j < futures.size(); j++) {
			Future checker = (Future)futures.get(j);
			if (checker != null) {
				try {
					Object result = checker.get(10, TimeUnit.MILLISECONDS);
					if (result != null) {
						int port = v2 ? 443 : 80;
						try {
							BridgeInfo bridge = new BridgeInfo(((BridgeInfo)checker.get()).host, port, v2, ((BridgeInfo)checker.get()).macAddress , ((BridgeInfo)checker.get()).bridgeId, ((BridgeInfo)checker.get()).meta);
							bridge.name = ((BridgeInfo)checker.get()).name;
							arrayList.add(bridge);
						} catch (Exception ex) {
						}
					}
					else {
						try {
							checker.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return arrayList;
    }
	
	private ArrayList scanSubnet(final boolean v2) {
		ArrayList bridgeList = new ArrayList();
		
		String localhostAddress = getLocalAddress();
		if (localhostAddress == null || localhostAddress.isEmpty()) return bridgeList;
		
		int lastdot = localhostAddress.lastIndexOf('.');
		localhostAddress = localhostAddress.substring(0, lastdot + 1);
		// An address without a dot gives lastdot -1 and an empty prefix, so nothing is scanned.
		if (localhostAddress.length() <= 0) return bridgeList;
			
		ArrayList hosts = new ArrayList();
			
		int i=1;
		while (i<255) {
			String host = new StringBuffer().append(localhostAddress).append(Integer.toString(i)).toString();
			hosts.add(host);
			i++;
		}
            
        bridgeList = probeHosts(hosts, v2);
		
		return bridgeList;
	}
}
