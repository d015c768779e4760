package nic.ap.epds.nic.ap.beans;

/**
 * Plain holder for a row of the VillageMaster table; only the village name is read from it.
 */
public class VillageMaster
{
	private String village_name;

	public VillageMaster()
	{}

	/**
	 * @return the village_name
	 */
	public String getVillage_name()
	{
		return village_name;
	}

	/**
	 * @param village_name the village_name to set
	 */
	public void setVillage_name(String village_name)
	{
		this.village_name = village_name;
	}
}
