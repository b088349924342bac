/*
 * Holds one channel's name and its program list, and marks the program that is airing now.
 * EpgAdapter colors a row by the selected flag that this class sets.
 */
package com.dalravan.jone.epg;

import java.util.ArrayList;

public class EpgChannel
{
	private String channelName;
	
	private ArrayList<EpgProgram> programs = new ArrayList<EpgProgram>();

	public void selectCurrentProgram()
	{
		if( programs.isEmpty() )
			return;
		
		// scan to find the current program
		int currentProgramIndex = 0;
		Long current_time = System.currentTimeMillis();
		// With programs in ascending start order, the scan stops at the first program that has not
		// started yet. For example, with starts at 10:00, 11:00 and 12:00, a scan at 11:30 stops
		// at index 2 and the 11:00 program is selected.
		while( currentProgramIndex < programs.size() && current_time >= programs.get(currentProgramIndex).getStartTime() )
			currentProgramIndex++;
		
		// did not find the current program?
		if( currentProgramIndex == 0 && current_time < programs.get(currentProgramIndex).getStartTime() )
			return;
		
		// When every program has already started, none is selected, not even the last one. This
		// method never clears flags set by earlier calls.
		if( currentProgramIndex == programs.size() )
			return;
		
		if( currentProgramIndex > 0 ) {
			programs.get(currentProgramIndex-1).setSelected(true);
		}	
		else {
			programs.get(0).setSelected(true);
		}
	}
	
	public void setChannelName(String name) {
		this.channelName = name;
	}

	public String getChannelName() {
		return this.channelName;
	}

	public ArrayList<EpgProgram> getPrograms() {
		return programs;
	}

	
	
}
