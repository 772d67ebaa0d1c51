/*
 * Holds a contact group's id and name with a selection flag, which the group picker flips through
 * toggleChecked when a row is tapped.
 */
package com.brirodor.base.domain;

public class ContactGroup{
	
	private String name;
	private boolean checked;
	private long id;
	
	public void setId(long id){
		this.id = id;
	}
	
	
	public void setName(String name){
		this.name = name;
	}

	public void setChecked(boolean checked){
		this.checked = checked;
	}
	
	public boolean isChecked(){
		return checked;
	}
	

	public String getName() {
		return name;
	}


	public long getId(){
		return id;
	}
	

	public void toggleChecked() {
		setChecked(!isChecked());
	}
	
}
