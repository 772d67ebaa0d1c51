/*
 * Holds a contact's name and phone number plus a selection flag that the contact picker flips when
 * the user taps a row.
 */
package com.brirodor.base.domain;

public class Contact{

	private String name;
	private String number;

	private boolean checked = false;
	
	public Contact(){
		super();		
	}
	
	public Contact(String name , String number){
		this.name = name;
		this.number = number;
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


	public String getNumber() {
		return number;
	}


	/**
	 * Flips the selection flag; the contact picker calls this on each row tap.
	 */
	public void toggleChecked() {
		checked = !checked;
	}
	
}
