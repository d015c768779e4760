package nic.ap.epds.nic.ap.beans;

/**
 * Plain holder for a mandal row, keyed by dist_no and mandal_code. Unlike AgencyDetails and
 * Relation, it does not implement Serializable, so it cannot go into an Intent extra as
 * Serializable.
 */
public  class Mandal {
	private int dist_no;
	private int mandal_code;
	private String mandal_name;
	
	public Mandal() {
	}
	
	/**
	 * Argument order is dist_no, mandal_code, mandal_name.
	 */
	public  Mandal(int dist_no, int mandal_code, String mandal_name)
	{
		this.dist_no = dist_no;
		this.mandal_code = mandal_code;
		this.mandal_name = mandal_name;
	}


	/**
	 * @return the dist_no
	 */
	public int getDist_no() 
	{
		return dist_no;
	}



	/**
	 * @param dist_no the dist_no to set
	 */
	public void setDist_no(int dist_no)
	{
		this.dist_no = dist_no;
	}



	/**
	 * @return the mandal_code
	 */
	public int getMandal_code()
	{
		return mandal_code;
	}



	/**
	 * @param mandal_code the mandal_code to set
	 */
	public void setMandal_code(int mandal_code)
	{
		this.mandal_code = mandal_code;
	}



	/**
	 * @return the mandal_name
	 */
	public String getMandal_name()
	{
		return mandal_name;
	}



	/**
	 * @param mandal_name the mandal_name to set
	 */
	public void setMandal_name(String mandal_name)
	{
		this.mandal_name = mandal_name;
	}

}
