/*
 * Holds the player's campaign state in one lazily created instance: stage cursor, unlocked count,
 * per-stage stars and completion flags. unlockedStages counts open stages, so the newest playable
 * stage is unlockedStages-1, and stageOpen says whether it is still unbeaten. After a stage is
 * cleared, callers run updateUnlock and then unlockNext. save and load serialise this state, plus
 * volume, coin limit, GameData unlocks and UnitCounter tables, to the "towerdefense" record in one
 * fixed field order.
 */
package game.main;

import com.calvotor.mobile.billing.BillingManager;
import com.calvotor.mobile.framework.c.Platform;
import game.stage.AudioManager2;
import game.stage.GameData;
import game.stage.UnitCounter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameProgress {

	private static GameProgress instance;
	
	// data
	private int stage = 0;
	
	private int maxStages = 18;
	private int unlockedStages = 1;
	private boolean stageOpen = true;
	/**
	 * Sized from maxStages, so it holds one entry per stage: 18 shorts.
	 */
	private short[] stars = new short[maxStages];
	
	private boolean rewarded;
	private boolean completed;
	private boolean loaded;
	private boolean advanceReady;
	
	public static GameProgress getInstance()
	{
		if( instance == null )
			instance = new GameProgress();
		return instance;
	}

	public final void setStage( int stage )
	{
		this.stage = stage;
	}
	
	public final void setStar( int index, int star )
	{
		stars[index] = (short) star;
	}
	
	public final int getStage() { return stage; }
	
	public final int getStar( int index ) { return stars[index]; }
	
	/**
	 * Levels are paired within a world of six: levels 2 and 3 give 1 (bonus), levels 4 and 5 give
	 * 2 (boss). For example, stage 10 is level 4, and 4/2 = 2 makes it a boss stage.
	 */
	public final boolean isBonusStage() { return ( stage%6/2 ) == 1; }
	
	public final boolean isUnlocked( int stage ) { return unlockedStages > stage; }
	
	public final boolean isBossStage() { return ( stage%6/2 ) == 2; }
	
	/**
	 * True only for the newest unlocked stage while it is still unbeaten. With unlockedStages = 3
	 * that is stage 2.
	 */
	public final boolean isCurrentStage( int stage ) { return stageOpen && unlockedStages > 0 && unlockedStages == (stage+1); }
	
	public final int getWorld() { return stage/6; }
	
	public final int getLevel() { return stage%6; }
	
	public final boolean isLastLevel() { return stage%6 == 5; }
	
	public final int getTotalStars()
	{
		int total = 0;
		for( int i = 0 ; i < stars.length ; i++ )
			total += stars[i];
		return total;
	}
	
	public final int getUnlockedCount()
	{
		return unlockedStages;
	}
	
	public final void updateUnlock()
	{
		// advanceReady has to be worked out before stageOpen is cleared below, because
		// isCurrentStage reads stageOpen and would always be false afterwards.
		if( isCurrentStage( stage ) ) advanceReady = true;
		else advanceReady = false;
		
		if( ( unlockedStages - 1 ) == stage )
			stageOpen = false;	//clear
	}
	
	public final void unlockNext()
	{
		// Replaying an older stage never unlocks anything. Once all 18 stages are open, clearing
		// the last one sets completed instead.
		if( stage == unlockedStages-1 )
		{
			if (unlockedStages < maxStages) {
				unlockedStages++;
				stageOpen=true;
			} else {
				completed = true;
			}
		}
	}
	
	public final boolean getAdvanceReady()
	{
		return advanceReady;
	}
	
	public final boolean isLoaded() { return loaded; }
	
	/**
	 * Returns true only on the first call after completion, so the completion reward is granted
	 * once. reset clears both flags again.
	 */
	public final boolean consumeCompletion()
	{
		if (completed) {
			if (rewarded)
				return false;
			else {
				rewarded = true;
				return true;
			}
		}
		
		return false;
	}

	public final void reset()
	{
		// Unlock progress survives reset only when BillingManager reports purchase 1.
		if( !BillingManager.isPurchased( 1 ) ) {
			unlockedStages = 1;
			stageOpen = true;
		}
		
		GameData.refreshUnlocks();
		UnitCounter.reset();
		
		loaded = false;
		rewarded = false;
		completed = false;
	}
	
	public final void unlockAllStages()
	{
		unlockedStages = 18;
		stageOpen = false;
	}
	
	public final void load()
	{
		byte[] data = Platform.loadRecord( "towerdefense" );
		// With a missing or empty record, every field keeps its current value.
		if( data == null || data.length == 0 ) return;		
		
		try {
			loaded = true;
			
			// initialize
			ByteArrayInputStream bais = new ByteArrayInputStream( data );
			DataInputStream dis = new DataInputStream( bais );
			
			// read section
			AudioManager2.getInstance().setVolumeLevel( dis.readByte() );
			unlockedStages = dis.readByte();
			stageOpen = dis.readBoolean();
			
			rewarded = dis.readBoolean();
			GameData.setCoinLimit( dis.readInt() );
			
			for( int i = 0 ; i < stars.length ; i++ )
				stars[i] = dis.readShort();
			
			// The counts are stored as single bytes, so each list must stay at or below 127
			// entries or the count read back comes out negative.
			byte len = dis.readByte();
			for( int i = 0 ; i < len ; i++ )
			{
				if( dis.readBoolean() )
					GameData.unlock( i );
				else
					GameData.lock( i );
			}
			
			len = dis.readByte();
			for( int i = 0 ; i < len ; i++ )
			{
				UnitCounter.slots[i].removeAllElements();
				byte len2 = dis.readByte();
				for( int j = 0 ; j < len2 ; j++ )
					UnitCounter.slots[i].addElement( new Integer( dis.readByte() ) );
			}
			
			len = dis.readByte();
			for( int i = 0 ; i < len ; i++ )
			{
				UnitCounter.counts[i] = dis.readByte();
			}
			
			// release
			dis.close();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	public final void save()
	{
		try {
			// initialize
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( baos );
			
			// write section
			dos.writeByte( AudioManager2.getInstance().getVolumeLevel() );
			dos.writeByte( unlockedStages );
			dos.writeBoolean( stageOpen );
			
			dos.writeBoolean( rewarded );
			dos.writeInt( GameData.getCoinLimit() );
			
			for( int i = 0 ; i < stars.length ; i++ )
				dos.writeShort( stars[i] );
			
			dos.writeByte( GameData.getUnlockCount() );
			for( int i = 0 ; i < GameData.getUnlockCount() ; i++ )
				dos.writeBoolean( GameData.isUnlocked(i) );
			
			dos.writeByte( UnitCounter.slots.length );
			for( int i = 0 ; i < UnitCounter.slots.length ; i++ )
			{
				dos.writeByte( UnitCounter.slots[i].size() );
				for( int j = 0 ; j < UnitCounter.slots[i].size() ; j++ )
					dos.writeByte( ( (Integer)UnitCounter.slots[i].elementAt(j) ).byteValue() );
			}
			
			dos.writeByte( UnitCounter.counts.length );
			for( int i = 0 ; i < UnitCounter.counts.length ; i++ )
			{
				dos.writeByte( UnitCounter.counts[i] );
			}
			
			// release
			Platform.saveRecord( "towerdefense", baos.toByteArray() );
			dos.close();
			
			loaded = true;
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
