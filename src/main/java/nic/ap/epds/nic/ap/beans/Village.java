package nic.ap.epds.nic.ap.beans;

/**
 * Plain holder for a village row, keyed by dist_no, mandal_no and village_no. It is not
 * Serializable.
 */
public class Village
{
			
	private int dist_no;
	private int mandal_no;
	private int village_no;
	private String vill_name;
	public Village()
	{}
	/**
	 * Argument order is dist_no, mandal_no, village_no, vill_name. The mandal comes before the
	 * village here, the reverse of AgencyDetails' constructor.
	 */
	public Village(int dist_no, int mandal_no, int village_no, String vill_name)
	{
		
		this.dist_no = dist_no;
		this.mandal_no = mandal_no;
		this.village_no = village_no;
		this.vill_name = vill_name;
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
	 * @return the mandal_no
	 */
	public int getMandal_no()
	{
		return mandal_no;
	}
	/**
	 * @param mandal_no the mandal_no to set
	 */
	public void setMandal_no(int mandal_no)
	{
		this.mandal_no = mandal_no;
	}
	/**
	 * @return the village_no
	 */
	public int getVillage_no()
	{
		return village_no;
	}
	/**
	 * @param village_no the village_no to set
	 */
	public void setVillage_no(int village_no)
	{
		this.village_no = village_no;
	}
	/**
	 * @return the vill_name
	 */
	public String getVill_name()
	{
		return vill_name;
	}
	/**
	 * @param vill_name the vill_name to set
	 */
	public void setVill_name(String vill_name)
	{
		this.vill_name = vill_name;
	}
}
