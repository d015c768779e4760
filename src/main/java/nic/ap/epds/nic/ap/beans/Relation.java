/*
 * Serializable holder of eight private String fields, one per relation name, with no constructors
 * or accessors.
 */
package nic.ap.epds.nic.ap.beans;

import java.io.Serializable;

public class Relation implements Serializable{
  
	private String spouse;
	private String daughter;
	private String son;
	private String father;
	private String brother;
	private String motherinlaw;
	private String brotherinlaw;
	private String daughterinlaw;
		
}
