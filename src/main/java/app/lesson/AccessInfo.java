/*
 * Holds a URL, username, password and token that are fixed by the constructor and only read
 * afterwards, since the class has no setters.
 */
package app.lesson;

public class AccessInfo {
	
	private String url = "";
	private String password = "";
	private String username = "";
	private String token = "";
	
	/**
	 * Each argument is stored as given, including null, replacing the empty-string default.
	 */
	public AccessInfo(String url, String password, String username, String token) {
		this.url = url;
		this.password = password;
		this.username = username;
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public String getUrl() {
		return url;
	}

	public String getPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}
}
