/*
 * Groups one frequency band's upper frequency, end sample index and current level with the indexes
 * of the lights it drives.
 */
package de.dravilix.all4hue.effects.disco_entertain;

import java.util.ArrayList;

public class EffectBand {
	int frequency = 0;
	int sampleCount = 0;
	int level = 0;
	
	ArrayList lightIndexes = new ArrayList();
	
	public void addLight(int i){
		lightIndexes.add(i);
	}
	
	public EffectBand(int frequency,int sampleCount){
		this.frequency = frequency;
		this.sampleCount = sampleCount;
	}
}
