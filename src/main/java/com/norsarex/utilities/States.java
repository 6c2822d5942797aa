/*
 * Holds one state or constituency entry with an access key and an answered flag, filled through
 * the constructors or setters and read back through the getters.
 */
package com.norsarex.utilities;

public class States {
	
	int id=0;
	String state,shortname,accesskey,constituency;
	Boolean isanswered;
	
	/**
	 * Leaves constituency and isanswered null, while the other strings start empty and id starts
	 * at 0.
	 */
	States(){
		id=0;
		state = "";
		shortname ="";
		accesskey = "";
	}
	
	States(int Id, String State, String ShortName, String AccessKey,Boolean IsAnswered){
		this.id=Id;
		this.state = State;
		this.shortname= ShortName;
		this.accesskey = AccessKey;
		this.isanswered = IsAnswered;
	}
	
	/**
	 * This form sets constituency instead of shortname, leaving id at 0 and shortname null.
	 */
	public States(String State, String Constituency, String AccessKey,Boolean IsAnswered){
		this.state = State;
		this.constituency= Constituency;
		this.accesskey = AccessKey;
		this.isanswered = IsAnswered;
	}

	public void setId(int Id){
		this.id=Id;
	}
	
	public void setState(String State){
		this.state = State;
	}
	
	public void setConstituency(String Constituency){
		this.constituency = Constituency;
	}
	
	public void setAccessKey(String AccessKey){
		this.accesskey = AccessKey;
	}
	
	public void setShortname(String ShortName){
		this.shortname= ShortName;
	}
	
	/**
	 * Selected and answered share one field, isanswered, which may be null.
	 */
	public void setSelected(Boolean IsAnswered){
		this.isanswered = IsAnswered;
	}
	
	public int getId(){
		return this.id;
	}
	
	public String getState(){
		return this.state;
	}
	
	public String getConstituency(){
		return this.constituency;
	}
	
	public String getAccessKey(){
		return this.accesskey;
	}
	
	public String getShortname(){
		return this.shortname;
	}
	
	public Boolean getSelected(){
		return this.isanswered;
	}
}
