package com.quabelor.consul;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Class that queries Consul to retrieve the value for a key from Consul.
 */
public class ConsulRequester {
	private final String baseUrl;
	private final String token;

	//Accept "consul" as a top level domain so that Consul host names pass the UrlValidator.
	static {
		try {
			DomainValidator.updateTLDOverride(DomainValidator.ArrayType.GENERIC_PLUS, new String[]{"consul"});
		} catch (Exception e){
			//noop.  This may be called multiple times so an exception thrown for trying to change it twice is not a problem
		}
	}

	private static final Gson GSON;

	/**
	 * Entries are keyed by full URL, token included. After ten minutes the next read triggers a
	 * reload, and until the reload finishes the old map is still served.
	 */
	private final LoadingCache<String, Map<String, String>> cache = CacheBuilder.newBuilder()
			.refreshAfterWrite(10, TimeUnit.MINUTES)
			.build(
					new CacheLoader<String, Map<String, String>>() {
						@Override
						public Map<String, String> load(String key) {
							try {
								return getForUrl(key);
							} catch (IOException e) {
								// The loader cannot throw a checked exception, so the IOException
								// is wrapped here and reaches callers of getUnchecked as an
								// unchecked exception.
								throw new RuntimeException(e.getMessage(), e);
							}

						}
					});

	static {
		GsonBuilder gsonBuilder = new GsonBuilder()
				.serializeNulls();
		gsonBuilder.registerTypeAdapter(ConsulValue.class, new ConsulValueSerializerDeserializer());
		GSON = gsonBuilder.create();
	}

	/**
	 * Assign the base URL and any access token that are required when the client accesses Consul
	 * @param baseUrl The base URL to use
	 * @param token The token that enables the client to access the data
     */
	public ConsulRequester(String baseUrl, String token) {
		UrlValidator urlValidator = new UrlValidator(new String[]{"http", "https"}, UrlValidator.ALLOW_LOCAL_URLS);
		if (!urlValidator.isValid(baseUrl)) {
			throw new IllegalArgumentException("Url must be valid for argument " + baseUrl);
		}
		// This ensures one trailing slash, so paths are appended without a leading "/".
		if (baseUrl.endsWith("/")) {
			this.baseUrl = baseUrl;
		} else {
			this.baseUrl = baseUrl + '/';
		}

		this.token = token;
	}

	/**
	 * Get the value for the given key from Consul.
	 * @param key The key to look up
     * @return The value, or null if the key is not present
     */
	public String getForKey(String key) {
		final Map<String, String> result = get(key, false);
		// A non-recursive lookup returns at most the exact key, and a 404 yields an empty map, so
		// the result here is null.
		return result.get(key);
	}

	public Map<String, String> getRecursive(String path) {
		return get(path, true);
	}

	private Map<String, String> get(String path, boolean recursive) {
		String url = createFullUrl(path, recursive);
		return cache.getUnchecked(url);
	}

	/**
	 * Obtains the values based on the url
	 *
	 * @param url The url that will obtain the values
	 * @return The decoded values by key, empty if nothing was found
     * @throws IOException if there is an error such as timeout or connection issue
     */
	private Map<String, String> getForUrl(String url) throws IOException {
		try (final CloseableHttpClient client = HttpClients.createDefault()) {
			HttpGet get = new HttpGet(url);
			Pair<Integer, String> response = executeMethodAndCloseConnection(client, get);
			int code = response.getLeft();
			if (code == HttpStatus.SC_OK) {
				String body = response.getRight();
				return extractValue(body);
			} else if (code == HttpStatus.SC_NOT_FOUND) {
				// A missing key becomes an empty map rather than an error, and it is cached like
				// any other result.
				return new HashMap<>();
			}
			else {
				throw new IOException("Error (status " + code + ") found when accessing URL " + url);
			}
		}
	}

	private String createFullUrl(String path, boolean recursive) {
		StringBuilder s = new StringBuilder(baseUrl).append(path);
		// For example, recursive with token "t" gives "base/path?recurse&token=t", and recursive
		// without a token leaves a trailing "&".
		if (recursive || !StringUtils.isEmpty(token)) {
			s.append('?');
			if (recursive) {
				s.append("recurse&");
			}
			if (!StringUtils.isEmpty(token)) {
				s.append("token=").append(token);
			}
		}

		return s.toString();
	}

	@VisibleForTesting
	Map<String, ConsulValue> toMapWithFilter(String body, Predicate<ConsulValue> filter) {
		Type setType = new TypeToken<Set<ConsulValue>>() {
		}.getType();
		Set<ConsulValue> jsonAsList = GSON.fromJson(body, setType);

		// On duplicate keys the first value seen is kept.
		return jsonAsList.stream()
				.filter(filter)
				.collect(Collectors.toMap(ConsulValue::getKey, consulValue -> consulValue, (oldVal, newVal) -> oldVal));
	}

	private Map<String, String> extractValue(String body){
		Map<String, String> map = new HashMap<>();
		JsonArray parse = (JsonArray) new JsonParser().parse(body);
		for(JsonElement element :parse){
			JsonObject jsonObject = element.getAsJsonObject();
			String key = jsonObject.get("Key").getAsString();

			JsonElement jsonValue = jsonObject.get("Value");

			// Keys stored with a null value, such as folder entries, are left out of the map, so
			// callers cannot tell them apart from missing keys.
			if(jsonValue.isJsonNull()){
				continue;
			}

			String base64Value = jsonValue.getAsString();

			try {
				String value = new String(Base64.decodeBase64(base64Value.getBytes()),"UTF-8");
				map.put(key, value);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return map;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ConsulRequester{");
		sb.append("baseUrl='").append(baseUrl).append('\'');
		sb.append(", token='").append(token).append('\'');
		sb.append('}');
		return sb.toString();
	}

	private Pair<Integer, String> executeMethodAndCloseConnection(CloseableHttpClient client, HttpRequestBase method) throws IOException {
		try (final CloseableHttpResponse response = client.execute(method)) {
			final int retCode = response.getStatusLine().getStatusCode();
			String body = null;
			// The body is read only for 200 responses; for any other status it is null.
			if (retCode == HttpStatus.SC_OK) {
				try (InputStream content = response.getEntity().getContent()) {
					body = IOUtils.toString(content, "UTF-8");
				}
			}
			return Pair.of(retCode, body);
		}
	}

}
