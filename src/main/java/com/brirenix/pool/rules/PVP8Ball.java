/*
 * Applies eight-ball rules to a two-player match in which player 0 is the local side and player 1
 * is either a remote opponent or a robot. Each shot starts with onClick clearing the per-shot
 * fields of GameRoundState. During the shot, onHitBall, onPotBall and onHitBlocker record first
 * contact, legal pots, blocker hits and fouls. onRoundOver then reads those fields to handle the
 * break, assign groups, decide a win or loss, count fouls and pick who shoots next. The ball
 * layout given to initBallPos is replayed by resetBalls, and turn, group and result changes go to
 * the optional listener and the network manager.
 */
package com.brirenix.pool.rules;

import android.annotation.SuppressLint;
import android.util.Log;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.scene.GameScene;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Var;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Every RoundState passed to these overrides must be a GameRoundState made by createRoundState,
 * because each one casts it without checking.
 */
public class PVP8Ball extends VsaiRuleBase {

    /**
     * Starts at the base class maximum; setMaxStrength replaces the value that getMaxStrength
     * reports.
     */
    private float strength = MAX_STRENGTH;

    /**
     * Set by initBallPos; resetRoundState gives the first shot to player 0 when true and to player
     * 1 otherwise.
     */
    private boolean isFirst = false;

    /**
     * Keyed by ball id so resetBalls can look up balls[i] by its index i; rebuilt on each
     * initBallPos call.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, PoolProto.CCBall> ballPos = new HashMap<Integer, PoolProto.CCBall>();
    /**
     * Null until initBallPos runs, and getBallCount falls back to 16 while it is null.
     */
    private List<PoolProto.CCBall> ballList;

    /**
     * Optional; every use below checks it for null first.
     */
    private LevelRule.EventListener event_listener;

    public void setEventListener(LevelRule.EventListener l)
    {
        event_listener = l;
    }

    /**
     * Copied into state.state and state campstate by resetRoundState at the start of a game.
     */
    public int init_state = PoolRule.STATE_FREEBALL;
    public int init_camp = PoolRule.CAMP_STATE_BREAKOFF;

    /**
     * Forced winner: when it is not -1, setWin and setLose report it instead of deriving the
     * winner from currentPlayer; initBallPos and resetRoundState set it back to -1.
     */
    public int winner = -1;

    @Override
    public boolean showTargetSign(RoundState state) {
        GameRoundState rs = (GameRoundState)state;
        if(rs.campstate == PoolRule.CAMP_STATE_BREAKOFF || rs.campstate == PoolRule.CAMP_STATE_OPEN)
            return false;
        else if(rs.currentPlayer == 0)
            return true;
        else
            return  false;
    }

    public void setMaxStrength(float strength)
    {
        this.strength = strength;
    }

    @Override
    public float getMaxStrength() {
        return this.strength;
    }

    @Override
    public boolean isPVPMode()
    {
        return true;
    }

    @Override
    public void switchPlayer(PoolBall[] balls, RoundState rs)
    {
        LogUtils.out("switchplayer!!!!");
        rs.currentPlayer = 1 - rs.currentPlayer;

        if(ItemManager.is_oppo_robot)
        {
            if(event_listener != null)
                event_listener.setTurn(rs.currentPlayer);
        }
        else
        {
        	if(rs.currentPlayer == 1)
        	{
        		if(event_listener != null)
        		{
		            event_listener.setTurn(1);
		            {
		                // Only reached when a listener is set, so without one the turn is not sent
		                // over the network.
		                NetManager.getInstance().exchangeTurn(true, balls);
		            }
        		}
        	}
        	else
        	{
	            if(event_listener != null)
	    	    	event_listener.roundOverAndMyTurn();
        	}
        }
    }

    /**
     * Call before resetBalls and resetRoundState so they see the new layout and starting player.
     * If two entries share an id, the later one wins in the map, but ballList keeps both, so
     * getBallCount counts both.
     */
    public void initBallPos(List<PoolProto.CCBall> list, boolean isfirst)
    {
        ballPos.clear();

        for(int i=0;i<list.size();++i)
        {
            PoolProto.CCBall ball = list.get(i);
            ballPos.put(ball.getBallId(), ball);
        }

        ballList = list;
        isFirst = isfirst;
        winner = -1;
    }

    public boolean isFirst()
    {
        return isFirst;
    }

    @Override
    public int getBallCount()
    {
        return ballList == null ? 16 : ballList.size();
    }

    @Override
    public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
        for(int i=0;i<balls.length;++i)
        {
            PoolProto.CCBall ball = ballPos.get(i);
            if(ball == null)
            {
                balls[i].isAvailable = false;
                balls[i].setVisible(false);
            }
            else
            {
                balls[i].x = ball.getPosX();
                balls[i].y = ball.getPosY();
                balls[i].isAvailable = ball.getIsAvailable();
                balls[i].setVisible(ball.getIsVisible());

                balls[i].reset();
            }
        }
    }

    @Override
    public boolean isAvailableTarget(RoundState state, PoolBall[] balls, int id) {

        boolean bLowColor;
        GameRoundState rs = (GameRoundState)state;

        switch(rs.campstate){
            case PoolRule.CAMP_STATE_BREAKOFF:
                return id != 0;
            case PoolRule.CAMP_STATE_OPEN:
                if(id == 8)
                {
                    for(int i = 1; i <= 15; ++i)
                    {
                        if(i != 8 && balls[i].isAvailable)
                            return false;
                    }

                    return true;
                }
                else
                    return id != 0;
            case PoolRule.CAMP_STATE_PLAYER1_COLOR:
                bLowColor = (rs.currentPlayer == 0);
                break;
            case PoolRule.CAMP_STATE_PLAYER2_COLOR:
                bLowColor = (rs.currentPlayer == 1);
                break;
            // Any other campstate falls through to the stripe group.
            default:
                bLowColor = false;
                break;
        }
        if(id == 8){
            // The loop checks start to start plus 6, that is 1 to 7 or 9 to 15; the 8 is legal
            // only when that whole group is gone.
            int start = bLowColor ? 1 : 9;
            for(int ball= 0; ball < 7; ++ball)
            {
                if(balls[start + ball].isAvailable)
                {
                    //还有未进洞球属于自己,8号不可打
                    return false;
                }
            }
            return true;
        }

        if(bLowColor){
            return 1 <= id && id <= 7;
        }else{
            return 9 <= id && id <= 15;
        }
    }

    @Override
    public int getPlayerType(int playerid){

        return playerid == 0 ? PoolRule.PLAYER_TYPE_PLAYER : (ItemManager.is_oppo_robot ? PoolRule.PLAYER_TYPE_AI : PoolRule.PLAYER_TYPE_OPPO);
    }

    @Override
    public RoundState createRoundState()
    {
        GameRoundState state = new GameRoundState();
        state.playerScore= new int[getPlayerCount()];

        state.foulCount = new int[getPlayerCount()];
        return state;
    }

    @Override
    public void resetRoundState(RoundState state) {
        state.state = init_state;
        state.roundCount = 0;
        state.currentPlayer = (isFirst) ? 0 : 1;
        state.winner = -1;
        state.combo = 0;
        Arrays.fill(state.playerScore, 0);
        state.counttime = false;
        state.totalGameTime = 0;
        state.roundTime = 0;
        state.combo = 0;
        state.potInOneBreak = 0;
        state.matchCount = 0;

        state.lastFouledPlayer = -1;

        GameRoundState rs = (GameRoundState)state;
        rs.campstate = init_camp;
        rs.fouled = false;
        rs.firsthit = -1;
        rs.firstpot = -1;
        rs.potcount = 0;
        rs.blockcount = 0;
        rs.pooledball8 = false;

        winner = -1;

        Arrays.fill(rs.foulCount, 0);
    }

    @Override
    public void setLose(RoundState rs)
    {
        new RuntimeException().printStackTrace();

    	Log.d("Pool","Player " + rs.currentPlayer + " losed.");
        rs.state=PoolRule.STATE_END;
        if(-1 != winner)
            rs.winner = winner;
        else
            rs.winner= 1 - rs.currentPlayer;

        if(event_listener != null)
            event_listener.onRoundOver(rs.winner, GameScene.TEXTURE_LOSE);

        if(rs.winner == 0 || ItemManager.is_oppo_robot)
        {
            NetManager.getInstance().win(rs.winner);
        }
    }

    @Override
    public void setWin(RoundState rs) {
    	Log.d("Pool","Player " + rs.currentPlayer + " win.");
        rs.state=PoolRule.STATE_END;
        if(winner != -1)
            rs.winner = winner;
        else
            rs.winner= rs.currentPlayer;

        if(event_listener != null)
            event_listener.onRoundOver(rs.winner, GameScene.TEXTURE_LOSE);

        if(rs.winner == 0 || ItemManager.is_oppo_robot)
        {
            NetManager.getInstance().win(rs.winner);
        }
    }


    @Override
    public void onRoundOver(RoundState state, PoolBall[] balls, PoolHole[] holes) {
        if(event_listener != null)
            event_listener.onRoundOver(-1, -1);

        for (int i = 0; i < balls.length; i++) {
            // A ball outside the bounds that checkFreeballArea enforces outside the break counts
            // as off the table.
            if (balls[i].x < -1225 || balls[i].x > 1217 || balls[i].y < -605 || balls[i].y > 625) {
                balls[i].isAvailable = false;
                balls[i].setVisible(false);
            }
        }

        state.state = PoolRule.STATE_WAITING;

        GameRoundState rs = (GameRoundState)state;

        boolean bIsBreakoff = false;

        if(rs.campstate == PoolRule.CAMP_STATE_BREAKOFF)
        {
            bIsBreakoff = true;
            // A break that pots no legal ball and hits the blocker fewer than three times is a
            // foul.
            if(rs.potcount == 0 && rs.blockcount < 3)
            {
                rs.fouled = true;
            }

            // If the 8 leaves the table on the break, resetBalls re-racks the initBallPos layout.
            // The early return skips switchPlayer, so the same player breaks again.
            if(!balls[8].isAvailable)
            {//八号球出台，重置所有球
                Log.d("Pool","Ball8 not available, reset balls.");
                resetBalls(balls,null);
                rs.fouled = false;
                rs.firsthit = -1;
                rs.firstpot = -1;
                rs.potcount = 0;
                rs.blockcount = 0;
                rs.pooledball8 = false;
                return;
            }
            else if(!rs.fouled)
            {
                rs.campstate = PoolRule.CAMP_STATE_OPEN;
            }


        }

        if(rs.pooledball8)//进球8号
        {
            // potcount counts only balls that were legal targets when potted, so any foul or more
            // than one counted pot turns potting the 8 into a loss.
            if(rs.potcount <=1 && !rs.fouled)
            {
                setWin(rs);
            }
            else
            {//犯规有两个以上进球的不算成功
                state.lastFouledPlayer = state.currentPlayer;
                setLose(rs);
            }
            return;
        }

        // The 8 left the table without counting as potted, which loses the game for the shooter.
        if(!balls[8].isAvailable)
        {
            state.lastFouledPlayer = state.currentPlayer;
            setLose(rs);
            return;
        }

        // bIsBreakoff stays true even if the break just opened the table, so groups are never
        // assigned on the break shot itself.
        if(!bIsBreakoff && rs.campstate == PoolRule.CAMP_STATE_OPEN && rs.potcount > 0 && !rs.fouled)
        {
            int nextstate;
            if(rs.currentPlayer == 0)
            {
                nextstate = PoolRule.CAMP_STATE_PLAYER1_COLOR;
            }
            else
            {
                nextstate = PoolRule.CAMP_STATE_PLAYER2_COLOR;
            }
            // A first pot above 8 swaps the state, since 5 minus 2 is 3 and 5 minus 3 is 2. For
            // example, player 1 first pots ball 12: 3 becomes 2, and in PLAYER1_COLOR player 1
            // gets 9 to 15.
            if(rs.firstpot > 8)
            {
                nextstate = 5 - nextstate;
            }

            rs.campstate = nextstate;

            if(event_listener != null)
            {
                if((rs.currentPlayer == 0 && nextstate == PoolRule.CAMP_STATE_PLAYER1_COLOR)
                    || (rs.currentPlayer == 1 && nextstate == PoolRule.CAMP_STATE_PLAYER1_COLOR))
                {
                    event_listener.onRoundOver(2, GameScene.TEXTURE_CAMP_SOLIDS);
                }
                else
                {
                    event_listener.onRoundOver(2, GameScene.TEXTURE_CAMP_STRIPES);
                }
            }


            // Only the local player sends the chosen camp state to the network.
            if(rs.currentPlayer == 0)
            {
                NetManager.getInstance().camp(nextstate);
            }
        }

        // A shot that pots nothing and touches no blocker is a foul.
        if(rs.potcount ==0 && rs.blockcount == 0)
        {//休止
            rs.fouled = true;
            rs.lastFouledReason = Var.REASON_NO_BALL_HIT_BLOCK;
        }


        // The cue ball touched no ball at all.
        if(rs.firsthit == -1)
        {//没碰到球
            rs.fouled = true;

            rs.lastFouledReason = Var.REASON_NO_BALL_HITTED;
        }

        // Each foul check overwrites lastFouledReason, so the cue ball reason takes priority when
        // several apply. The cue ball is sent to putBall at (-705, 0).
        if(!balls[0].isAvailable)
        {//出台，向下放置白球
            putBall(state,balls,0, -705, 0, true);
        	rs.fouled = true;
            rs.lastFouledReason = Var.REASON_CUE_BALL;
        }

        // foulCount is cleared by any clean shot, so it holds consecutive fouls per player.
        if(rs.fouled)
        {
            state.lastFouledPlayer = state.currentPlayer;

            if(++rs.foulCount[rs.currentPlayer] >= 3)
            {
            }

        }
        else
        {
            rs.foulCount[rs.currentPlayer] = 0;
        }

        LogUtils.out("pvp8rule on round over:" + rs.fouled + "  " + rs.potcount);
        
        // After a foul the opponent gets a free ball, and a clean shot with no pot also passes the
        // turn. A clean shot that pots a legal ball keeps the turn.
        if(rs.fouled)
        {
            Log.d("Pool","Player fouled!");
            rs.state = PoolRule.STATE_FREEBALL;
            switchPlayer(balls,rs);                        
        }
        else if(rs.potcount == 0)
        {
            switchPlayer(balls,rs);            
        }

        //continue game
        rs.fouled = false;
        // Clears per-shot tallies after the turn is settled, so the next shot starts from zero.
        rs.firsthit = -1;
        rs.firstpot = -1;
        rs.potcount = 0;
        rs.blockcount = 0;
        rs.pooledball8 = false;

    }

    @Override
    public void onClick(RoundState state, PoolBall[] balls) {
        GameRoundState rs = (GameRoundState)state;
        rs.fouled = false;
        rs.firsthit = -1;
        rs.firstpot = -1;
        rs.potcount = 0;
        rs.blockcount = 0;
        rs.pooledball8 = false;

        state.state = PoolRule.STATE_RUNNING;
    }

    @Override
    public void onPutFreeball(RoundState state, PoolBall[] balls, int ballid) {
        GameRoundState rs = (GameRoundState)state;
        if(rs.campstate == PoolRule.CAMP_STATE_BREAKOFF)
            rs.campstate = PoolRule.CAMP_STATE_OPEN;
    }

    @Override
    public void checkFreeballArea(RoundState state,PoolBall ball0) {

        GameRoundState rs = (GameRoundState)state;

        //开球时跟野球限制位置不同
        if(rs.campstate == PoolRule.CAMP_STATE_BREAKOFF)
        {
            if(ball0.x < -1225)
                ball0.x = -1225;
            if(ball0.x > -612.5f)
                ball0.x = -612.5f;
            if(ball0.y < -605)
                ball0.y = -605;
            if(ball0.y > 625)
                ball0.y = 625;
        }
        else
        {
            if(ball0.x < -1225)
                ball0.x = -1225;
            if(ball0.x > 1217)
                ball0.x = 1217;
            if(ball0.y < -605)
                ball0.y = -605;
            if(ball0.y > 625)
                ball0.y = 625;
        }
    }


    @Override
    public boolean onPotBall(RoundState state, int ballid, PoolBall[] balls, PoolHole hole) {

        boolean ret = false;

        GameRoundState rs = (GameRoundState)state;

        if(ballid != 0)
        {

            if(rs.firstpot < 0)
                rs.firstpot = ballid;

            if(isAvailableTarget(state, balls, ballid))
            {
                rs.potcount++;
                ret = true;
            }

            if(ballid == 8)
            {
                if(!isAvailableTarget(state, balls, 8))
                    rs.fouled = true;

                rs.pooledball8 = true;
            }
        }
        else
        {
            rs.fouled = true;
        }

        return ret;
    }


    @Override
    public void newMatch(RoundState state, PoolBall[] balls, PoolHole[] holes) {
        GameRoundState rs = (GameRoundState)state;

        rs.campstate = PoolRule.CAMP_STATE_BREAKOFF;

        rs.fouled = false;
        rs.firsthit = -1;
        rs.firstpot = -1;
        rs.potcount = 0;
        rs.blockcount = 0;
        rs.pooledball8 = false;

        Arrays.fill(rs.foulCount, 0);
    }

    @Override
    public void onHitBall(RoundState state, int ballid1, int ballid2, PoolBall[] balls) {

        if(ballid1 == 0 || ballid2 == 0)
        {
            GameRoundState rs = (GameRoundState)state;

            int ballid = ballid1;
            if(ballid == 0)
                ballid = ballid2;

            if(rs.firsthit <= 0)
            {

    			rs.firsthit = ballid;

                if(!isAvailableTarget(state, balls, ballid))
                {
                    rs.fouled = true;
                }
            }

        }
    }


    @Override
    public void onHitBlocker(RoundState roundstate, int ballid, int blockerid, PoolBall[] balls, PoolBlocker[] blockers)
    {
        GameRoundState rs = (GameRoundState) roundstate;

        rs.blockcount++;
    }

    public class GameRoundState extends RoundState
    {
        public int campstate;
        public boolean fouled;
        public int firsthit;
        public int firstpot;
        public int potcount;
        public int blockcount;
        public boolean pooledball8;

        public int[] foulCount;
    }

    @Override
    protected boolean isUnderlineFreeball(RoundState state) {
        GameRoundState rs = (GameRoundState)state;
        return rs.campstate == PoolRule.CAMP_STATE_BREAKOFF;
    }



}
