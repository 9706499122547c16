/*
 * A mutable holder for a user's email, first name, last name, gender and birthdate, all plain
 * strings with no checks on format. The integration test passes one under
 * CyvaRaIntegrationAPI.USER and expects startup to post each field, as userEmail, userFirstname
 * and so on.
 */
package mobi.cyvara.api;

public class ASUser {
	private String email;
	private String firstname;
	private String lastname;
	private String gender;
	private String birthdate;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}
}
