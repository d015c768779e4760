/*
 * Serializable value holder for an agency: two strings, gas_code and agency_name, plus four int
 * numbers, dist_no, vill_no, mandal_no and ocm_no. Values come either from the six-argument
 * constructor or from the setters. The no-argument constructor leaves the strings null and the
 * ints zero.
 */
package nic.ap.epds.nic.ap.beans;

import java.io.Serializable;

public class AgencyDetails implements Serializable {

	private String gas_code;
	private String agency_name;
	private int dist_no;
	private int vill_no;
	private int mandal_no;
	private int ocm_no;



	public AgencyDetails() {
	}

	/**
	 * Each argument is stored as given, with no checks, so null strings and any int value are
	 * accepted.
	 */
	public AgencyDetails(String gas_code, String agency_name, int dist_no, int vill_no, int mandal_no,int ocm_no) {
		this.gas_code = gas_code;
		this.agency_name = agency_name;
		this.dist_no = dist_no;
		this.vill_no = vill_no;
		this.mandal_no = mandal_no;
		this.ocm_no = ocm_no;

	}

	public String getGas_code() {
		return gas_code;
	}

	public void setGas_code(String gas_code) {
		this.gas_code = gas_code;
	}

	public String getAgency_name() {
		return agency_name;
	}

	public void setAgency_name(String agency_name) {
		this.agency_name = agency_name;
	}

	public int getDist_no() {
		return dist_no;
	}

	public void setDist_no(int dist_no) {
		this.dist_no = dist_no;
	}

	public int getVill_no() {
		return vill_no;
	}

	public void setVill_no(int vill_no) {
		this.vill_no = vill_no;
	}

	public int getMandal_no() {
		return mandal_no;
	}

	public void setMandal_no(int mandal_no) {
		this.mandal_no = mandal_no;
	}

	public int getOcm_no() {
		return ocm_no;
	}

	public void setOcm_no(int ocm_no) {
		this.ocm_no = ocm_no;
	}
}
