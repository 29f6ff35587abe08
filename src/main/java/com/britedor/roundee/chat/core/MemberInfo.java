/*
 * Pairs a member id with an int status. The no-argument constructor leaves the id null and the
 * status at INVITATION.
 */
package com.britedor.roundee.chat.core;

public  class MemberInfo{
	public final static int INVITATION = 0;
	public final static int EXIT = 1;
	
	String memberId;
	int status = INVITATION;
	
	@Override
	public String toString() {
		return "| memberId: " + memberId + ", status: " + status;
	}
	
	public MemberInfo(){
		
	}
	
	public MemberInfo(String memberId, int status){
		this.memberId = memberId;
		this.status = status;
	}
	
	/*
	Getter
	 */
	public String getMemberId() {
		return memberId;
	}
	public int getStatus() {
		return status;
	}
}
