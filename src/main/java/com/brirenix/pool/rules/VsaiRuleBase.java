/*
 * Plans shots for a two-player pool game in which players whose id is at or above
 * not_ai_player_count are driven by an embedded AI. The AI's think tries shot tiers in falling
 * preference: a straight pot, a pot after one cushion reflection, a direct hit, a hit after one
 * reflection, then a direct hit with no path check, and finally a random angle. The outer check
 * methods write their chosen angle, strength, cosda, tarx, tary and blocker into shared outer
 * fields, so the AI copies these right after each call, before the next call overwrites them.
 * thinkFreeball places the cue ball at sampled spots and reruns think on each one.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.ZGLogUtils;
import com.brirenix.pool.engine.PoolAI;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.math.MathUtil;

public class VsaiRuleBase extends RuleImplBase {
	/**
	 * Ids below this value get player type 0 and the rest type 1; it is static, so every instance
	 * shares it.
	 */
	public static int not_ai_player_count=2;

	/**
	 * Four segments, each stored as x0,y0,x1,y1; checkFreeballPot reads them four floats at a
	 * time.
	 */
	final static float[] quickblockersPosition={
		-1225,-605,
		-1225,625,
		
		-1225,-605,
		1217,-605,
		
		1217,-605,
		1217,625,
		
		-1225,625,
		1217,625,
	};
	
	/**
	 * Six x,y points used as pot targets; the loops read pair j from entries 2j and 2j+1, for j
	 * from 0 to 5.
	 */
	final static float[] quickholesPosition={
		-1225,-605,
		-1225,625,
		0,-605,
		0,625,
		1217,-605,
		1217,625,
	};
	/**
	 * These are scratch outputs of the check methods; each call overwrites them, so callers must
	 * read them at once.
	 */
	float angle,strength,cosda,tarx,tary;
	/**
	 * Set by checkRoad when it returns false; checkStraightShot reads it to choose which way to
	 * rotate the aim.
	 */
	int blocker;
	
	PoolAI ai=new PoolAI() {
		float angle,strength,cosda,tarx,tary;
		// level records the tier think reached (3 down to 0, or -1 for none); a maxlevel of k or
		// more makes think give up with -1 instead of trying tiers below k.
		int level,maxlevel;
		int target;
		float score;
		boolean ignoreLog=false;

		@Override
		public void think(RoundState roundstate,PoolBall[] balls) {
			log("think","thinking for shoot");
			int i,j;
			strength=getMaxStrength();
			float s;
			boolean isNotFound=true;
			int targethole=0;
			int bestTarget=0;
			float score=0;
			// Index 0 is the cue ball, so target scanning starts at 1.
			for(i=1;i<balls.length;i++){
				if(!balls[i].isAvailable)continue;
				if(isAvailableTarget(roundstate,balls,i)){
					for(j=0;j<quickholesPosition.length/2;j++){
						s=checkStraightPot(balls, i, j);
						// The inner cosda, which shadows the outer field, holds the best so far,
						// so the candidate with the largest cosda wins; that is the straightest
						// cut, and score is only recorded.
						if(s>=0 && (isNotFound || cosda<VsaiRuleBase.this.cosda)){
							isNotFound=false;
							score=s;
							this.strength=VsaiRuleBase.this.strength;
							this.angle=VsaiRuleBase.this.angle;
							this.cosda=VsaiRuleBase.this.cosda;
							bestTarget=i;
							targethole=j;
						}
					}
				}
			}
			if(!isNotFound){
				level=3;
				target=bestTarget;
				if(!ignoreLog)log("think","try potting ball "+target+" int hole "+targethole);
				// Aim noise and extra strength are applied only at difficulty 0 or 1.
				if(difficulty<2)adjustDifficulty();
				return;
			}
			if(maxlevel>=3){
				level=-1;
				log("think","maxlevel = 3");
				return;
			}
			// Tiers that use a cushion reflection run only at difficulty 2 or higher.
			if(difficulty>=2){
				for(i=1;i<balls.length;i++){
					if(!balls[i].isAvailable)continue;
					if(isAvailableTarget(roundstate,balls,i)){
						for(j=0;j<quickholesPosition.length/2;j++){
							s=checkPotByBlocker(balls, i, j);
							if(s>=0 && (isNotFound || cosda<VsaiRuleBase.this.cosda)){
								isNotFound=false;
								score=s;
								this.strength=VsaiRuleBase.this.strength;
								this.angle=VsaiRuleBase.this.angle;
								this.cosda=VsaiRuleBase.this.cosda;
								bestTarget=i;
								targethole=j;
							}
						}
					}
				}
			}
			if(!isNotFound){
				level=2;
				target=bestTarget;
				if(difficulty<2)adjustDifficulty();
				if(!ignoreLog)log("think","Try potting ball "+target+"into hole"+targethole+" by hit block once.");
				return;
			}
			if(maxlevel>=2){
				level=-1;
				log("think","maxlevel >= 2");
				return;
			}
			// Hit tiers never set strength, so it stays at getMaxStrength from the start of think;
			// the smallest positive cue-to-contact distance wins.
			for(i=1;i<balls.length;i++){
				if(!balls[i].isAvailable)continue;
				if(isAvailableTarget(roundstate,balls,i)){
					s=checkStraightShot(balls, i, true);
					if(s>0 && (isNotFound || s<score)){
						isNotFound=false;
						score=s;
						angle=VsaiRuleBase.this.angle;
						bestTarget=i;
					}
				}
			}
			if(!isNotFound){
				level=1;
				this.score=score;
				target=bestTarget;
				if(difficulty<2)adjustDifficulty();
				if(!ignoreLog)log("think","Try hitting ball "+bestTarget+" directly");
				return;
			}
			if(difficulty>=2){
				for(i=1;i<balls.length;i++){
					if(!balls[i].isAvailable)continue;
					if(isAvailableTarget(roundstate,balls,i)){
						s=checkShotByBlocker(balls, i);
						if(s>0 && (isNotFound || s<score)){
							isNotFound=false;
							score=s;
							angle=VsaiRuleBase.this.angle;
							bestTarget=i;
						}
					}
				}
				log("think","14");
			}
			if(!isNotFound){
				level=1;
				this.score=score;
				target=bestTarget;
				if(difficulty<2)adjustDifficulty();
				if(!ignoreLog)log("think","Try hitting ball "+bestTarget+" by hit block once.");
				return;
			}
			if(maxlevel>=1){
				level=-1;
				log("think","maxlevel >= 1");
				return;
			}
			// Last tier: with checkRoad false, checkStraightShot only aims straight at the ball
			// and returns the plain distance.
			level=0;
			for(i=1;i<balls.length;i++){
				if(!balls[i].isAvailable)continue;
				if(isAvailableTarget(roundstate,balls,i)){
					s=checkStraightShot(balls, i, false);
					if(s>0 && (isNotFound || s<score)){
						isNotFound=false;
						score=s;
						angle=VsaiRuleBase.this.angle;
						bestTarget=i;
					}
				}
			}
			if(isNotFound){
				level=-1;
				// Chosen when no available target exists at all.
				angle=rand.nextFloat()*360;
				log("think","No available target, Random click");
			}else{
				log("think","Try hitting ball "+bestTarget);
			}
		}

		@Override
		public void think(RoundState roundstate,PoolBall[] balls, PoolHole[] holes) {
			// The holes argument is ignored; the fixed quickholesPosition table is used instead.
			think(roundstate,balls);
			return;
		}
		
		// At difficulty 0 the angle offset lies in [-0.5, 0.5), otherwise in [-0.2, 0.2); strength
		// is then multiplied by 1.4 and capped, so 100 becomes 140 unless MAX_STRENGTH is lower.
		private void adjustDifficulty(){
			float randFloat;
			if(difficulty==0){
				randFloat=rand.nextFloat()*1f-0.5f;
			}else{
				randFloat=(float) (rand.nextFloat()*0.4-0.2f);
			}
			log("adjustDifficulty","randFloat = "+randFloat);
			this.angle+=randFloat;
			strength*=1.4f;
			if(this.strength>MAX_STRENGTH)this.strength=MAX_STRENGTH;
		}
		
		@Override
		public float getAngle() {
			return this.angle;
		}
		
		@Override
		public float getStrength() {
			return this.strength;
		}
		
		@Override
		public float getTarX() {
			return this.tarx;
		}
		
		@Override
		public float getTarY() {
			return this.tary;
		}

		@Override
		public void thinkFreeball(RoundState state,PoolBall[] balls) {
			// When isUnderlineFreeball holds, it first looks for placements that allow a direct
			// pot, keeping the shortest target-to-hole distance; otherwise it samples random legal
			// placements.
			int bestTarget=0;
			strength=getMaxStrength();
			float s;
			boolean isNotFound = true;
			float score=0;
			if(isUnderlineFreeball(state)){
				for(int i=1;i<balls.length;i++){
					if(!balls[i].isAvailable)continue;
					if(isAvailableTarget(state,balls,i)){
						for(int j=0;j<quickholesPosition.length/2;j++){
							s=checkFreeballPot(balls, i, j);
							if(s>=0 && (isNotFound || s<score)){
								isNotFound=false;
								score=s;
								this.strength=VsaiRuleBase.this.strength;
								this.angle=VsaiRuleBase.this.angle;
								this.tarx=VsaiRuleBase.this.tarx;
								this.tary=VsaiRuleBase.this.tary;
								bestTarget=i;
							}
						}
					}
				}
				if(!isNotFound){
					log("thinkFreeball","Try potting ball "+bestTarget);
					return;
				}
			}
			int badTries=0;
			float x,y,xw;
			maxlevel=-1;
			float maxcosda = 0,recstrength=0,recangle=0;
			// Sampling moves balls[0], so its position is saved here and restored after the loop.
			float backupx=balls[0].x,backupy=balls[0].y;
			xw = 2332;
			if(isUnderlineFreeball(state))xw = 545;
			// The loop ends after 30 legal placements in a row that fail to beat the record;
			// illegal spots do not count toward the 30.
			while(badTries<30){
				// x falls in [-1170, -1170+xw), for example [-1170, -625) when xw is 545; y falls
				// in [-550, 570).
				x = rand.nextFloat()*xw-1170;
				y = rand.nextFloat()*1120-550;
				if(canPut(balls,0,x,y)){
					balls[0].x=x;
					balls[0].y=y;
					// think sees the current maxlevel, so tiers that cannot beat the record end
					// early with level -1.
					this.think(state,balls);
					boolean bOverride=false;
					// A higher level beats the record; on a tie, level 2 prefers the larger cosda
					// and level 1 prefers the smaller score.
					if(!isNotFound || level>maxlevel){
						bOverride=true;
					}else if(level==maxlevel){
						if(level==2 && cosda>maxcosda)bOverride=true;
						else if(level==1 && this.score<score)bOverride=true;
					}
					if(bOverride){
						isNotFound=true;
						maxlevel=level;
						maxcosda=cosda;
						score=this.score;
						recstrength=strength;
						recangle=angle;
						bestTarget=target;
						// The winning placement is stored here for getTarX and getTarY.
						this.tarx=x;
						this.tary=y;
						badTries=0;
						log("thinkFreeball","angle="+angle);
					}else badTries++;
				}
			}
			// The recorded strength is raised by a quarter without a cap, so 40 becomes 50.
			strength=recstrength*1.25f;
			angle = recangle;
			balls[0].x=backupx;
			balls[0].y=backupy;
			log("thinkFreeball","Freeball got level "+maxlevel);
			if(maxlevel==1){
				log("thinkFreeball", "Try hitting ball "+bestTarget);
			}else if(maxlevel>=2){
				log("thinkFreeball", "Try potting ball "+bestTarget);
			}
			// Resetting maxlevel lets later think calls run every tier.
			maxlevel=-1;
		}
	};
	
	@Override
	public int getPlayerCount() {
		return 2;
	}
	
	@Override
	public int getPlayerType(int playerid) {
		// With the default of 2, players 0 and 1 both get type 0.
		return playerid<not_ai_player_count?0:1;
	}
	
	@Override
	public void setLose(RoundState rs) {
		log("setLose","Player "+rs.currentPlayer+" losed.");
		rs.state=PoolRule.STATE_END;
		// 1-currentPlayer assumes player ids are 0 and 1.
		rs.winner=1-rs.currentPlayer;
	}
	
	@Override
	public void setWin(RoundState rs) {
		log("setWin","Player "+rs.currentPlayer+" win.");
		rs.state=PoolRule.STATE_END;
		rs.winner=rs.currentPlayer;
	}
	
	public void switchPlayer(PoolBall[] balls,RoundState rs) {
		rs.currentPlayer=1-rs.currentPlayer;
	}
	
	@Override
	public void setCurrentPlayer(RoundState rs,int player) {
		rs.currentPlayer=player;
	}
	
	@Override
	public PoolAI getAI() {
		return ai;
	}
	
	/**
	 * Subclasses return true to turn on the placement search in checkFreeballPot.
	 */
	protected boolean isUnderlineFreeball(RoundState rs){
		return false;
	}
	
	/**
	 * Looks for a cue ball spot behind the target on the hole line: it finds the nearest ball or
	 * segment along the ray from the target away from the hole. It needs at least 2 scales of free
	 * room, places the cue at half that room clamped to [2, 10] scales, and returns the
	 * target-to-hole distance. If nothing is found, r stays -1 and the result is -1.
	 */
	protected float checkFreeballPot(PoolBall[] balls,int ind,int hole){
		PoolBall target=balls[ind];
		float r;
		float holex=quickholesPosition[hole*2],holey=quickholesPosition[hole*2+1];
		float len,dx,dy;
		dx=holex-target.x;
		dy=holey-target.y;
		len=MathUtil.sqrt(dx*dx+dy*dy);
		if(!checkRoad1(balls,holex,holey,ind,len)){
			return -1f;
		}
		r=-1;
		float cos,sin;
		cos=-dx/len;
		sin=-dy/len;
		float ballr=balls[0].scale*2;
		float v;int i;
		for(i=1;i<balls.length;i++){
			if(i==ind || !balls[i].isAvailable)continue;
			v=calcAimTargetWith(cos,sin,balls[i].x-balls[ind].x,balls[i].y-balls[ind].y,ballr);
			if(v>0 && (r<0 || v<r))r=v;
		}
		ballr=balls[0].scale;
		float t,blockerx0,blockery0,blockerdx,blockerdy,tx,ty,nx,ny;
		for(i=0;i<quickblockersPosition.length/4;i++){
			blockerx0=quickblockersPosition[i*4];
			blockery0=quickblockersPosition[i*4+1];
			blockerdx=quickblockersPosition[i*4+2]-blockerx0;
			blockerdy=quickblockersPosition[i*4+3]-blockery0;
			t=blockerdx+blockerdy;
			nx=blockerdx/t;
			ny=blockerdy/t;
			// The ray start is shifted one ball scale across the segment, flipped to face the
			// search direction, before workout measures the crossing distance.
			tx=ny*ballr;
			ty=-nx*ballr;
			if(tx*cos+ty*sin<0){
				tx=-tx;
				ty=-ty;
			}
			v=workout(blockerx0-(balls[ind].x+tx), blockery0-(balls[ind].y+ty), nx,ny, cos,sin, t);
			if(v>0 && (r<0 || v<r))r=v;
		}
		ballr=balls[0].scale*2;
		if(r<ballr){
			return -1;
		}
		r*=0.5f;
		// Example: scale 10 gives ballr 20; a free distance of 300 halves to 150, then is capped
		// to 100.
		if(r>5*ballr)r=ballr*5;
		if(r<ballr)r=ballr;
		tarx=balls[ind].x+r*cos;
		tary=balls[ind].y+r*sin;
		this.angle=MathUtil.atan2(-sin, -cos);
		strength=MathUtil.sqrt(getRollForce()*(len+r)*20);
		// Written as a negation so that a NaN strength is also replaced by the maximum.
		if(!(strength<=getMaxStrength())){
			strength=getMaxStrength();
		}
		return len;
	}
	
	/**
	 * Returns the cue-to-contact distance. When checkRoad is set and the straight line is blocked,
	 * it turns the aim by 0.1 radian steps away from the blocker until the first ball the ray
	 * touches is the target, and returns -1 once the ray misses the target.
	 */
	protected float checkStraightShot(PoolBall[] balls,int ind,boolean checkRoad){
		float dx0=balls[ind].x-balls[0].x;
		float dy0=balls[ind].y-balls[0].y;
		float len1=MathUtil.sqrt(dx0*dx0+dy0*dy0);
		float r;
		if(checkRoad){
			//检查阻挡
			angle=MathUtil.atan2(dy0, dx0);
			if(checkRoad(balls,balls[ind].x,balls[ind].y,ind,len1)==false){
				//寻找最近的无阻挡路线
				float dir;
				// The sign of this cross product tells which side of the cue-to-target line the
				// blocker lies on.
				if((balls[blocker].y-balls[0].y)*dx0-(balls[blocker].x-balls[0].x)*dy0>0){
					dir=-0.1f;
				}else{
					dir=0.1f;
				}
				int i;
				float cos,sin,minr;
				float ballr=balls[0].scale*2;
				while(true){
					angle+=dir;
					cos=MathUtil.cos(angle);
					sin=MathUtil.sin(angle);
					minr=calcAimTargetWith(cos, sin, balls[ind].x-balls[0].x, balls[ind].y-balls[0].y, ballr);
					if(minr<=0)return -1;
					//计算最小的压线半径
					for(i=1;i<balls.length;i++){
						if(i==ind || !balls[i].isAvailable)continue;
						r=calcAimTargetWith(cos, sin, balls[i].x-balls[0].x, balls[i].y-balls[0].y, ballr);
						if(r>=0 && r<minr){
							break;
						}
					}
					// The inner loop stopping early means another ball is struck before the
					// target, so the aim keeps turning.
					if(i!=balls.length)continue;
					len1=minr;
					break;
				}
			}
		}else angle=MathUtil.atan2(dy0, dx0);
		return len1;
	}
	
	/**
	 * For each of four mirror lines, the cue ball is reflected (x or y becomes c minus itself) and
	 * aimed at the target. The bounce point is where that line crosses the mirror midline. It
	 * rejects bounces near any table point, checks both path legs, keeps the shortest, and returns
	 * -1 when none passes.
	 */
	protected float checkShotByBlocker(PoolBall[] balls,int ind){
		int i,bid;
		float minscore=0;
		boolean b=false;
		for(bid=0;bid<4;bid++){
			float backupballx=balls[0].x,backupbally=balls[0].y;
			float virtballx=backupballx,virtbally=backupbally,chx,chy;
			switch(bid){
			case 0:virtballx=-2355.7f-virtballx;break;
			case 1:virtbally=-1115.7f-virtbally;break;
			case 2:virtballx=2339.7f-virtballx;break;
			case 3:virtbally=1155.7f-virtbally;break;
			}
			float dx0=balls[ind].x-virtballx;
			float dy0=balls[ind].y-virtbally;
			chx=0;chy=0;
			switch(bid){
			case 0:case 2:
				chx=(backupballx+virtballx)/2;
				chy=virtbally+dy0/dx0*(chx-virtballx);
				break;
			case 1:case 3:
				chy=(backupbally+virtbally)/2;
				chx=virtballx+dx0/dy0*(chy-virtbally);
				break;
			}
			float minHoleDistSq=16167.123f;
			float ttdx=0,ttdy=0;
			for(i=0;i<6;i++){
				ttdx=quickholesPosition[i*2]-chx;
				ttdy=quickholesPosition[i*2+1]-chy;
				// Stopping early leaves i below 6, which marks the bounce as too near a point and
				// skips this mirror.
				if(ttdx*ttdx+ttdy*ttdy<minHoleDistSq)break;
			}
			if(i>=6){
				log("checkShotByBlocker","no hole found");
				float len1=MathUtil.sqrt(dx0*dx0+dy0*dy0);
				if(checkRoad(balls,chx,chy,-1,len1)==false)continue;
				// checkRoad measures from balls[0], so the cue ball is moved to the virtual spot
				// here and put back on both branches.
				balls[0].x=virtballx;
				balls[0].y=virtbally;
				if(checkRoad(balls,balls[ind].x,balls[ind].y,ind,len1)==false || (b&&len1>=minscore)){
					balls[0].x=backupballx;
					balls[0].y=backupbally;
					continue;
				}else{
					b=true;
					minscore=len1;
					switch(bid){
					case 0:case 2:
						// Negating the reflected component turns the direction from the virtual
						// ball into the real direction toward the bounce point.
						dx0=-dx0;
						break;
					case 1:case 3:
						dy0=-dy0;
						break;
					}
					this.angle=MathUtil.atan2(dy0, dx0);
					balls[0].x=backupballx;
					balls[0].y=backupbally;
				}
			}
		}
		if(!b)minscore=-1;
		return minscore;
	}
	
	/**
	 * Aims at the ghost-ball spot one combined radius behind the target on the hole line. cosda is
	 * the cosine between the cue path and the target-to-hole line; below 0.1 the cut is rejected.
	 * Strength grows as the square root of distance over cosda, so halving cosda multiplies it by
	 * about 1.41.
	 */
	protected float checkStraightPot(PoolBall[] balls,int ind,int hole){
		PoolBall target=balls[ind];
		float r;
		float holex=quickholesPosition[hole*2],holey=quickholesPosition[hole*2+1];
		float len,dx,dy;
		dx=holex-target.x;
		dy=holey-target.y;
		len=MathUtil.sqrt(dx*dx+dy*dy);
		if(!checkRoad1(balls,holex,holey,ind,len)){
			return -1f;
		}
		r=balls[ind].scale+balls[0].scale;//足够将球打入门
		float tarx=target.x-dx/len*r;
		float tary=target.y-dy/len*r;
		float dx0,dy0;
		dx0=tarx-balls[0].x;
		dy0=tary-balls[0].y;
		float dot=dx*dx0+dy*dy0;
		float len1,cosda;
		len1=MathUtil.sqrt(dx0*dx0+dy0*dy0);
		cosda=dot/len/len1;
		if(cosda<0.1){
			return -1;
		}
		if(!checkRoad(balls,tarx,tary,ind,len1))return -1;
		angle=MathUtil.atan2(dy0, dx0);
		float score=len+len1;
		this.cosda=cosda;
		strength=MathUtil.sqrt(getRollForce()*score*20/cosda);
		if(this.strength>getMaxStrength())return -1;
		return score;
	}
	
	/**
	 * Works like checkStraightPot but aims from the four reflected cue positions, as
	 * checkShotByBlocker does, using factor 30 instead of 20. It keeps the reachable candidate
	 * with the shortest total path and returns -1 when none is found.
	 */
	protected float checkPotByBlocker(PoolBall[] balls,int ind,int hole){
		PoolBall target=balls[ind];
		float r;
		float holex=quickholesPosition[hole*2],holey=quickholesPosition[hole*2+1];
		float len,dx,dy;
		dx=holex-target.x;
		dy=holey-target.y;
		len=MathUtil.sqrt(dx*dx+dy*dy);
		if(!checkRoad1(balls,holex,holey,ind,len)){
			return -1f;
		}
		r=balls[ind].scale+balls[0].scale;//足够将球打入门
		float tarx=target.x-dx/len*r;
		float tary=target.y-dy/len*r;
		float dx0,dy0,minlen=0;
		float len1,cosda;
		int bid,i;
		boolean b=false;
		for(bid=0;bid<4;bid++){
			float backupballx=balls[0].x,backupbally=balls[0].y;
			float virtballx=backupballx,virtbally=backupbally,chx,chy;
			switch(bid){
			case 0:virtballx=-2355.7f-virtballx;break;
			case 1:virtbally=-1115.7f-virtbally;break;
			case 2:virtballx=2339.7f-virtballx;break;
			case 3:virtbally=1155.7f-virtbally;break;
			}
			dx0=tarx-virtballx;
			dy0=tary-virtbally;
			len1=MathUtil.sqrt(dx0*dx0+dy0*dy0);
			cosda=(dx*dx0+dy*dy0)/len/len1;
			if(cosda<0.1)continue;
			chx=0;chy=0;
			switch(bid){
			case 0:case 2:
				chx=(backupballx+virtballx)/2;
				chy=virtbally+dy0/dx0*(chx-virtballx);
				break;
			case 1:case 3:
				chy=(backupbally+virtbally)/2;
				chx=virtballx+dx0/dy0*(chy-virtbally);
				break;
			}
			float minHoleDistSq=16167.123f;
			float ttdx=0,ttdy=0;
			for(i=0;i<6;i++){
				ttdx=quickholesPosition[i*2]-chx;
				ttdy=quickholesPosition[i*2+1]-chy;
				if(ttdx*ttdx+ttdy*ttdy<minHoleDistSq)break;
			}
			if(i>=6){
				if(checkRoad(balls,chx,chy,-1,len1)==false)continue;
				balls[0].x=virtballx;
				balls[0].y=virtbally;
			}else continue;
			// The cue ball sits at the virtual spot here and is restored on both branches.
			if(checkRoad(balls,tarx,tary,ind,len1)==false){
				balls[0].x=backupballx;
				balls[0].y=backupbally;
				continue;
			}else{
				balls[0].x=backupballx;
				balls[0].y=backupbally;
				len1+=len;
				switch(bid){
				case 0:case 2:
					dx0=-dx0;
					break;
				case 1:case 3:
					dy0=-dy0;
					break;
				}
				float a=MathUtil.atan2(dy0, dx0);
				float s=MathUtil.sqrt(getRollForce()*len1*30/cosda);
				if(s>getMaxStrength())continue;
				if(!b || len1<minlen){
					b=true;
					minlen=len1;
					angle=a;
					strength=s;
					this.cosda=cosda;
				}
			}
		}
		if(!b)return -1;
		return minlen;
	}
	
	/**
	 * @param len 目标球到目的地的距离
	 */
	protected boolean checkRoad1(PoolBall[] balls,float tarx,float tary,int ind,float len){
		// Walks the target ball's own path; any ball whose contact distance lies in (0, len)
		// blocks it.
		float cos=(tarx-balls[ind].x)/len;
		float sin=(tary-balls[ind].y)/len;
		float r,ballr=balls[0].scale*2;
		for(int i=1;i<balls.length;i++){
			if(i==ind || !balls[i].isAvailable)continue;
			r=calcAimTargetWith(cos, sin, balls[i].x-balls[ind].x, balls[i].y-balls[ind].y, ballr);
			if(r>0&&r<len){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param len 母球到目的地的距离
	 */
	protected boolean checkRoad(PoolBall[] balls,float tarx,float tary,int ind,float len){
		// Also rejects destinations closer than one scale to the table bounds, and records the
		// first blocking ball in blocker.
		float cos=(tarx-balls[0].x)/len;
		float sin=(tary-balls[0].y)/len;
		float r,ballr=balls[0].scale;
		if(tarx-ballr<-1225 || tarx+ballr>1217 || tary-ballr<-605 || tary+ballr>625)
			return false;
		ballr*=2;
		for(int i=1;i<balls.length;i++){
			if(i==ind || !balls[i].isAvailable)continue;
			r=calcAimTargetWith(cos, sin, balls[i].x-balls[0].x, balls[i].y-balls[0].y, ballr);
			if(r>0&&r<len){
				blocker=i;
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Solves t^2 - 2*dot*t + (|d|^2 - r^2) = 0 for a unit ray and returns the nearer root.
	 * Example: cos=1, sin=0, dx=100, dy=0, r=20 gives delta 1600 and root (200-40)/2 = 80. It
	 * returns -1 for a circle behind the ray or one it misses.
	 */
	protected float calcAimTargetWith(float cos,float sin,float dx,float dy,float r){
		float dot=dx*cos+dy*sin;
		if(dot<0){
			return -1;
		}
		float a=cos*cos+sin*sin;
		float minusb=2*dot;
		float c=dx*dx+dy*dy-r*r;
		float delta=minusb*minusb-4*a*c;
		if(delta>=0){
			return (minusb-MathUtil.sqrt(delta))/2/a;
		}else{
			return -1;
		}
	}

    /**
     * Finds ret > 0 where the ray ret*(vx,vy) meets the line through (x0,y0) along (dx,dy),
     * accepting it only when the projection l lies in [0,t]; a near-parallel ray (|a| < 0.001)
     * gives -1.
     */
    private static float workout(float x0,float y0,float dx,float dy,float vx,float vy,float t) {
        float a,minusb,ret;
        a=(dy*vx-dx*vy);
        minusb=x0*dy-y0*dx;
        if(Math.abs(a)<0.001)ret=-1;
        else{
        	ret=minusb/a;
	        if(ret>0) {
	            float l=(-x0+ret*vx)*dx+(-y0+ret*vy)*dy;
	            if(0<=l && l<=t) {
	                return ret;
	            }
	        }
	        ret=-1;
        }
       return ret;
    }
	
	@Override
	public void onClick(RoundState state,PoolBall[] balls) {
		state.state=PoolRule.STATE_RUNNING;
	}
	
	private void log(String message) {
	}
	
	/**
	 * Sends the message to ZGLogUtils, tagged with this class name.
	 */
	private static void log(String methodName, String msg) {
		ZGLogUtils.log("VsaiRuleBase", methodName, msg);
	}
}
