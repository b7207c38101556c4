/*
 * Resolves hostnames to IPv4 addresses through a chain of fallbacks. Creating the lazily built
 * singleton installs a dnsjava ExtendedResolver, fed from a preference-configured server list, as
 * the process-wide default for Lookup. lookup returns a literal dotted quad directly; otherwise it
 * tries dnsjava, then a JSON DNS-over-HTTPS endpoint, then a plain HTTP endpoint returning
 * semicolon-separated addresses. Each stage reports success or failure to DNSMetricCollector and
 * signals failure with UnknownHostException, which moves control to the next stage. Only the last
 * stage's exception reaches the caller.
 */
package com.mm.c.cloud.help;

import android.text.TextUtils;

import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.logger.TimberUtils;
import com.mm.c.cloud.lib.misc.utils.GsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import timber.log.Timber;

public class DnsService {
    private static DnsService sInstance;
    private static String DNS_OVER_HTTPS_URL = "https://dns.google.com/resolve?name=%s";
    private static String DNS_OVER_DNSPROD_URL = "http://119.29.29.29/d?dn=%s";

    /**
     * Creates the instance on first call. The second null check inside the lock stops two threads
     * that both saw null from each constructing one, which would run initDnsJava twice.
     */
    public static DnsService getInstance() {
        if (sInstance == null) {
            synchronized (DnsService.class) {
                if (sInstance == null) {
                    sInstance = new DnsService();
                }
            }
        }
        return sInstance;
    }

    private DnsService() {
        initDnsJava();
    }

    private void initDnsJava() {
        try {
            ExtendedResolver extendedResolver = new ExtendedResolver();
            String dnsServers = UserPreferences.getInstance().
                    getString("dns_extended_server", // NON-NLS
                            "8.8.8.8,8.8.4.4,208.67.222.222,208.67.220.220,205.251.198.30");  // NON-NLS
            for (String dns : TextUtils.split(dnsServers, ",")) { // NON-NLS
                if (isValidIp(dns)) {
                    extendedResolver.addResolver(new SimpleResolver(dns));
                }
            }
            Lookup.setDefaultResolver(extendedResolver);
        } catch (UnknownHostException e) {
            TimberUtils.e("init dns java"); //NON-NLS
        }
    }

    /**
     * Goes through the stages in order, each one entered only when the one before threw
     * UnknownHostException. The dnsjava stage always yields exactly one address, while the two
     * HTTP stages can return several.
     */
    public List<InetAddress> lookup(String hostname)
            throws UnknownHostException {
        // Literal addresses skip every network stage and post no metrics.
        if (isValidIp(hostname)) {
            return Collections.singletonList(InetAddress.getByName(hostname));
        }

        try {
            // Address.getByName resolves through the default resolver installed in initDnsJava.
            List<InetAddress> list = Collections.singletonList(Address.getByName(hostname));
            DNSMetricCollector.getInstance().postEvent(hostname, "xbill", true);
            return list;
        } catch (UnknownHostException e) {
            TimberUtils.e(e, "dns java error try dns over https"); //NON-NLS
            try {
                // The dnsjava failure is recorded before the HTTP attempt, so it is counted even
                // if the later stages succeed.
                DNSMetricCollector.getInstance().postEvent(hostname, "xbill", false);
                List<InetAddress> list = dnsOverHttps(hostname);
                DNSMetricCollector.getInstance().postEvent(hostname, "http", true);
                return list;
            } catch (UnknownHostException ex) {
                TimberUtils.e(ex, "dns over https error try dns over dnsprod"); //NON-NLS
                DNSMetricCollector.getInstance().postEvent(hostname, "http", false);
                // 最后尝试通过 dnsprod 解析
                return dnsOverDnsProd(hostname);
            }
        }
    }

    /**
     * Each octet alternative accepts 0–255 without leading zeros: "255" and "0" match, "256" and
     * "01" do not. IPv6 text never matches.
     */
    private static Pattern IP_PATTERN = Pattern.compile(
            "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                    + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");

    private boolean isValidIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        // ip is valid when length is between 7 and 15 and matches IP_PATTERN
        return ip.length() < 7 || ip.length() > 15 ? false : IP_PATTERN.matcher(ip).matches();
    }

    /**
     * The URL template comes from the "dns_over_https_url" preference and needs one %s for the
     * hostname. Because UnknownHostException is an IOException, the exceptions thrown for a bad
     * status or an empty result are caught below and rethrown with a "dns over https error"
     * message.
     */
    private List<InetAddress> dnsOverHttps(String hostname) throws UnknownHostException {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            connection = (HttpURLConnection) new URL(String.format(UserPreferences.getInstance()
                    .getString("dns_over_https_url", DNS_OVER_HTTPS_URL), hostname)).openConnection(); // NON-NLS
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                throw new UnknownHostException("dns over https response code error " + responseCode + " for " + hostname);
            }
            inputStream = connection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            DnsOverHttpsDo result = GsonUtil.getGson().fromJson(bufferedReader, DnsOverHttpsDo.class);
            List<InetAddress> ipList = new ArrayList<>();
            if (result != null && result.getAnswers() != null) {
                for (DnsOverHttpsDo.Answer answer : result.getAnswers()) {
                    // Keeps only A records whose data is a dotted quad; CNAME and other answer
                    // types are dropped. getByAddress tags each address with the requested
                    // hostname. getByName on a literal performs no further lookup.
                    if (answer.getType() == Type.A && isValidIp(answer.getData())) {
                        ipList.add(InetAddress.getByAddress(hostname, InetAddress.getByName(answer.getData()).getAddress()));
                    }
                }
            }
            if (ipList.size() == 0) {
                throw new UnknownHostException("dns over https result has no valid data for " + hostname);
            }
            TimberUtils.e("dns over https sucess for %s", hostname);
            return ipList;
        } catch (IOException ioe) {
            TimberUtils.e(ioe, "dns over https error for %s", hostname);
            throw new UnknownHostException("dns over https error for " + hostname + " error message: " + ioe.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ignored) {
            }
        }
    }


    private List<InetAddress> dnsOverDnsProd(String hostname) throws UnknownHostException {
        try {
            // A fresh client is built on every call, so nothing is shared between lookups.
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(String.format(UserPreferences.getInstance()
                    .getString("dns_over_dnsprod_url", DNS_OVER_DNSPROD_URL), hostname)).build(); // NON-NLS
            Response response = okHttpClient.newCall(request).execute();
            String result = response.body().string();
            Timber.i("dns over dnsprod for [%s] is [%s]", hostname, result); //NON-NLS

            if (TextUtils.isEmpty(result)) {

                TimberUtils.e("dns over dnsprod for [%s] return empty", hostname); //NON-NLS

                throw new UnknownHostException("dns over dnsprod get empty for " + hostname);
            }
            String[] ips = result.split(";");

            List<InetAddress> ipList = new ArrayList<>();
            for (String ip : ips) {
                if (isValidIp(ip)) {
                    ipList.add(InetAddress.getByAddress(hostname, InetAddress.getByName(ip).getAddress()));
                }
            }
            if (ipList.isEmpty()) {
                TimberUtils.e("dns over dnsprod for [%s] invalid ip is empty", hostname); //NON-NLS
                throw new UnknownHostException("dns over dnsprod invalid ip is empty for " + hostname); //NON-NLS

            }
            DNSMetricCollector.getInstance().postEvent(hostname, "dnsprod", true);

            TimberUtils.e("dns over dnsprod for [%s] OK", hostname); //NON-NLS

            return ipList;
        } catch (Exception e) {
            TimberUtils.e(e, "dns over dnsprod error for %s", hostname); //NON-NLS
            DNSMetricCollector.getInstance().postEvent(hostname, "dnsprod", false);

            throw new UnknownHostException("dns over dnsprod error for " + hostname + " error message: " + e.getMessage());
        }
    }
}
