/*
 * Pairs a fault id with its text, both public strings.
 */
package zentebex.app.bean;

public class FaultClass {
	public String id_fault;
	public String String_fault;

	public String getId_fault() {
		return id_fault;
	}

	public void setId_fault(String id_fault) {
		this.id_fault = id_fault;
	}

	public String getString_fault() {
		return String_fault;
	}

	public void setString_fault(String string_fault) {
		// The field name starts with a capital letter, so no this prefix is needed to tell it
		// apart from the parameter.
		String_fault = string_fault;
	}

	public FaultClass(String id_fault, String string_fault) {
		super();
		this.id_fault = id_fault;
		String_fault = string_fault;
	}

}
