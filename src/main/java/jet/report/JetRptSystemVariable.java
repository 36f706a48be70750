/*
 * Carries three run values behind plain getters. userName and modifiedDate stay null until set,
 * while fetchDate is taken when the object is created and has no setter, so it records the moment
 * of construction.
 */
package jet.report;

import java.util.Date;

/**
 * The values system fields show that come from the run rather than from data: the user, when
 * the report was last modified and when its data was fetched.
 */
public class JetRptSystemVariable
{
	private String userName;
	private Date modifiedDate;
	private Date fetchDate = new Date();

	public String getUserName()
	{
		return userName;
	}

	public void setUserName( String name )
	{
		userName = name;
	}

	public Date getModifiedDate()
	{
		return modifiedDate;
	}

	public void setModifiedDate( Date date )
	{
		modifiedDate = date;
	}

	public Date getFetchDate()
	{
		return fetchDate;
	}
}
