/*
 * Turns a run's three tier counts and elapsed time into points and a total, keeps the best total
 * and a rank derived from three thresholds, and saves or loads the rank and best score. The caller
 * sets the counts, elapsedMillis and thresholds, then calls finish; reset prepares the next run.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Score
{
	public int tierOneCount;
	public int tierTwoCount;
	public int tierThreeCount;
	public int tierOnePoints;
	public int tierTwoPoints;
	public int tierThreePoints;
	public int timePoints;
	public int totalScore;     
	public int bestScore;
	public byte rank;

	public boolean isNewBest;       
	public int rankGoldMin;
	public int rankSilverMin;
	public int rankBronzeMin;
	public long elapsedMillis;
	
	private void computeScores()
	{
		// Tiers one and three are worth 500 each, tier two 200, and each whole second 20. Counts
		// 2, 3 and 1 with 65,400 ms give 1000 + 600 + 500 + 1300 = 3400.
		this.tierOnePoints = this.tierOneCount * 500;
		this.tierTwoPoints = this.tierTwoCount * 200;
		this.tierThreePoints = this.tierThreeCount * 500;
		// Integer division drops the partial second, so 65,400 ms counts as 65 seconds.
		this.timePoints = (int) this.elapsedMillis / 1000 * 20;
	}

	public final void finish()
	{
		this.computeScores();

		this.totalScore = this.tierOnePoints + this.tierTwoPoints + this.tierThreePoints + this.timePoints;

		// The comparison is strict, so equalling the best neither sets isNewBest nor recomputes
		// rank.
		if (this.totalScore > this.bestScore)
		{
			this.bestScore = this.totalScore;
			this.updateRank();
			this.isNewBest = true;
		}
	}

	private void updateRank()
	{
		// Thresholds are tested from gold down, giving 1, 2, 3 or 0. With 5000, 3000 and 1000, a
		// best of 3400 gives 2.
		this.rank = (byte)(this.bestScore >= this.rankGoldMin ? 1 : (this.bestScore >= this.rankSilverMin ? 2 : (this.bestScore >= this.rankBronzeMin ? 3 : 0)));
	}
	
	public final void reset()
	{
		// This clears per-run totals but keeps bestScore and rank.
		this.totalScore = this.timePoints = this.tierThreePoints = this.tierTwoPoints = this.tierOnePoints = this.tierThreeCount = this.tierTwoCount = this.tierOneCount = 0;
		this.isNewBest = false;
	}

	public final void clearAll()
	{
		this.totalScore = this.timePoints = this.tierThreePoints = this.tierTwoPoints = this.tierOnePoints = this.tierThreeCount = this.tierTwoCount = this.tierOneCount = this.bestScore = 0;
		this.rank = 0;
		this.isNewBest = false;
	}

	/**
	 * Writes the rank byte, then the bestScore int; load reads them back in that order. Errors are
	 * printed and swallowed, which can leave a partial write.
	 */
	public final void save(DataOutputStream outputStream)
	{
		try
		{
			outputStream.writeByte(this.rank);
			outputStream.writeInt(this.bestScore);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void load(DataInputStream inputStream)
	{
		try
		{
			this.rank = inputStream.readByte();
			this.bestScore = inputStream.readInt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
