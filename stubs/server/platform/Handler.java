package platform;

/** Part of the platform backend stand-in: answers one HTTP action. Return a JSONObject or JSONArray (sent as JSON), a Response, any other object (sent as text), or null (404). */
public interface Handler {
	Object handle(Request r) throws Exception;
}
