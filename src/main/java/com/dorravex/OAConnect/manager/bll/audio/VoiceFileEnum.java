/*
 * Maps sound file names to the integer keys SoundPlayer uses for its loaded samples; empty, with
 * -1, stands for no match.
 */
package com.dorravex.OAConnect.manager.bll.audio;

import com.dorravex.OAConnect.util.MyLogUtil;

/**
 * 类描述：声音枚举
 * 
 */
public enum VoiceFileEnum {
	empty(-1), zjsvoice1(1), zjsvoice11(2), zjsvoice82(3), zjsvoice101(4), zjsvoice112(5), zjsvoice117(6);
	
	int _value=0;
	private VoiceFileEnum(int value){
	  this._value=value;
	}
	
	public int getValue(){
	  return this._value;
	}
	
	/**
	 * Example: "zjsvoice112.ogg" starts with zjsvoice1, zjsvoice11 and zjsvoice112; the
	 * 11-character name wins, giving 5. value must be non-null, since startsWith is called on it.
	 */
	public static VoiceFileEnum getVoceFileEnum(String value){
		// "zjsvoice1" is a prefix of several other names, so the longest matching name wins
		VoiceFileEnum match=null;
		for(VoiceFileEnum vfe:VoiceFileEnum.values()){
			MyLogUtil.i("VoiceFileEnum:"+vfe.toString()+"===="+value);
			if(value.startsWith(vfe.toString())
					&& (match==null || vfe.toString().length()>match.toString().length())){
				match=vfe;
			}
		}
		return match!=null ? match : empty;
	}
}
