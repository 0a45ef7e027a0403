/*
 * Turns recognised speech into oven, timer and light commands by stepping through the levels of a
 * small conversation. parseStatement routes each statement by currLevel to parsers that fill the
 * shared fields (oven, mode, temperature, probe, time, timer) over several turns. isDone checks
 * that the current level has what it needs, and a short yes then calls sendCommand. sendCommand
 * either changes the demo models or sends a CommandPacket through the owning activity. getPrompt
 * and getExampleText read the same state to build the next question, so callers alternate
 * parseStatement and getPrompt until shouldExit reports the end.
 */
package zalrino.cooking.oven.remote;

import android.util.Log;

import zalrino.cooking.oven.ActiveTimerCommand;
import zalrino.cooking.oven.CancelOvenCommand;
import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.StartOvenCommand;
import zalrino.cooking.oven.demo.OvenModel;
import zalrino.cooking.oven.demo.TimerModel;

/**
 * Cloneable is implemented so getClone can take a shallow copy through Object.clone.
 */
public class Conversation implements Cloneable{

    private static final String TAG = "Conversation";

    /**
     * The value -1 marks every int setting the user has not given yet; isDone and the prompt
     * builders compare against it to decide what to ask next.
     */
    private static int NOT_SET = -1;

    /**
     * True when the numbers the user says are Celsius. It starts from the owner's unit setting and
     * is switched by unit words in any statement, and temperatures are converted to Fahrenheit
     * before validation and sending.
     */
    private boolean isCelc = false;
    private int ovenType;
    private int timerType;
    private int mode;
    private int temperature;
    private int seconds;
    private boolean showSpecialNext;
    private String specialText;
    private int delayTime;
    /**
     * Meat probe target in the user's unit. When it is left at NOT_SET, 0 is sent in its place.
     */
    private int probeTemperature;
    /**
     * True only while the statement being parsed arrived at the Inital level, which stops
     * parseYesNo and parseAlterTimerStatement from sending a command on the same statement that
     * opened the request.
     */
    private boolean wasInital = false;
    /**
     * Set once the word "probe" appears. Afterwards a bare number is read as the probe target if
     * the oven temperature is already known, and the flag is cleared once a valid probe
     * temperature is stored.
     */
    private boolean probeFlag = false;
    /**
     * Which request is being built; parseStatement, isDone, getPrompt, goBack and getExampleText
     * all switch on it.
     */
    private ConversationLevel currLevel;
    /**
     * True after sendCommand; together with isDone it makes getPrompt report execution and
     * shouldExit return true.
     */
    private boolean commandSent;
    /**
     * Handed to both the start-oven and the start-timer commands; the constructor and reset set it
     * true.
     */
    private boolean isCountDown = true;

    /**
     * Chooses the greeting at Inital. It is cleared after the first parseInital and is not
     * restored by reset.
     */
    private boolean isFirstTime;
    /**
     * Inital waits for a request; the Starting, Canceling, Pausing, Continuing and ToggleLights
     * levels collect the details of one request; Exiting ends the exchange with an empty prompt.
     */
    enum ConversationLevel{
    	Inital,
    	StartingOven,
    	CancelingOven,
    	StartingTimer,
    	CancelingTimer,
    	Exiting,
		ContinuingTimer, PausingTimer, ToggleLights
    }

    private MainActivity owner;

    /**
     * Every int setting starts at NOT_SET and the level at Inital; reset then also clears
     * commandSent and showSpecialNext. The unit is taken from the owner, so the owner must already
     * report its Fahrenheit setting when this is constructed.
     */
    public Conversation(MainActivity owner){
        ovenType = NOT_SET;
        timerType = NOT_SET;
        mode = NOT_SET;
        temperature = NOT_SET;
        seconds = NOT_SET;
        delayTime = NOT_SET;
        probeTemperature = NOT_SET;
        currLevel = ConversationLevel.Inital;
        this.owner = owner;
        isCelc = (!owner.isFahrenheit());
        isFirstTime = true;
        isCountDown = true;        
        reset();
    }
    
    /**
     * Sends the command to the oven for execution. Takes into account the current conversation
     * level to send the right command. Also makes sure that the demo state is communicated with
     * when in the Demo Mode.
     */

    private void sendCommand() {
    	// Sending the command to the oven should be the end of any conversation.
        commandSent = true;

        // Only local copies are converted, so the fields keep the user's unit for the prompts.
        // With isCelc false, 350 is sent as 350.
        int tempFahrenheit = temperature;
        int probeTempFahrenheit = probeTemperature;

        // Temperatures are always sent to the oven in Fahrenheit, so convert them here.
        if(isCelc) {
            tempFahrenheit = UtilityFuncs.celToFerTrue(temperature);
        }
        if(isCelc) {
            probeTempFahrenheit = UtilityFuncs.celToFerTrue(probeTemperature);
        }

        // Each case either changes the demo models in place or wraps a command in a CommandPacket
        // addressed from getMac to getTargetMac and hands it to the owner. The demo branch breaks
        // early, so nothing is sent in Demo Mode.
        switch(currLevel){
            case StartingOven:
            	// If in Demo Mode, the Demo state must be updated, otherwise the message must be sent to the oven.
                if(MainActivity.isDemoMode()) {
                    OvenModel target = owner.getDemoState().getOven(ovenType);

                    target.targetTemp = tempFahrenheit;
                    target.targetCooktime = seconds;
                    // An unset probe is written as 0 rather than the -1 sentinel; the non-demo
                    // path below does the same inline.
                    if(probeTemperature == NOT_SET){
                        probeTempFahrenheit = 0;
                    }
                    target.targetProbeTemp = probeTempFahrenheit;
                    target.isGuided = false;
                    target.countDown = isCountDown;
                    // The cook time restarts at 0 and guided mode is turned off.
                    target.currCooktime = 0;
                    target.setMode(mode);
                    break;
                }
                // The owner's preparation runs only before a real start-oven command; the cancel,
                // timer and light commands skip it.
                owner.doPrepWork();
                StartOvenCommand startCommand = new StartOvenCommand(ovenType,mode,tempFahrenheit,seconds,isCountDown,0,(probeTemperature != NOT_SET) ? probeTempFahrenheit : 0,false,false,"");
                owner.sendCommand(new CommandPacket(startCommand, MainActivity.getMac(), MainActivity.getTargetMac()));
                break;
                
            case CancelingOven:
                // ovenType is 1 or 2 here, as set by parseCancelOvenStatement; each number cancels
                // its own oven in the demo state or on the device.
                if(ovenType == 1) {
                    if (MainActivity.isDemoMode()) {
                        owner.getDemoState().getOven(1).cancel();
                        break;
                    }
                    owner.sendCommand(new CommandPacket(new CancelOvenCommand(1),MainActivity.getMac(),MainActivity.getTargetMac()));
                }else if(ovenType == 2){
                    if(MainActivity.isDemoMode()){
                        owner.getDemoState().getOven(2).cancel();
                        break;
                    }
                    owner.sendCommand(new CommandPacket(new CancelOvenCommand(2),MainActivity.getMac(),MainActivity.getTargetMac()));
                }
                break;
                
            case StartingTimer:
                if(MainActivity.isDemoMode()){
                    // In Demo Mode any timerType other than 1 selects timer two.
                    TimerModel target = (timerType == 1) ? owner.getDemoState().getTimerModelOne() : owner.getDemoState().getTimerModelTwo();
                    target.start(seconds, isCountDown);
                    break;
                }
                owner.sendCommand(new CommandPacket(new ActiveTimerCommand(timerType,seconds,isCountDown),MainActivity.getMac(),MainActivity.getTargetMac()));
                break;
                
            case CancelingTimer:
            	if(timerType == 1){
                    if(MainActivity.isDemoMode()){
                        TimerModel target = owner.getDemoState().getTimerModelOne();
                        target.stop();
                        break;
                    }
                    owner.sendCommand(new CommandPacket(new ActiveTimerCommand(1, ActiveTimerCommand.CommandType.Stop),MainActivity.getMac(),MainActivity.getTargetMac()));
                }else if(timerType == 2){
                    if(MainActivity.isDemoMode()){
                        TimerModel target = owner.getDemoState().getTimerModelTwo();
                        target.stop();
                        break;
                    }
                    owner.sendCommand(new CommandPacket(new ActiveTimerCommand(2, ActiveTimerCommand.CommandType.Stop),MainActivity.getMac(),MainActivity.getTargetMac()));
                }
            	break;

            // Pausing and continuing share one toggle command, so the same packet resumes a paused
            // timer and pauses a running one. Which of the two the user asked for only changes the
            // prompt wording.
            case PausingTimer:
            case ContinuingTimer:
            	if(timerType == 1){
                    if(MainActivity.isDemoMode()){
                        TimerModel target = owner.getDemoState().getTimerModelOne();
                        target.pauseToggle();
                        break;
                    }
                    owner.sendCommand(new CommandPacket(new ActiveTimerCommand(1, ActiveTimerCommand.CommandType.Pause_Cont),MainActivity.getMac(),MainActivity.getTargetMac()));
                }else if(timerType == 2){
                    if(MainActivity.isDemoMode()){
                        TimerModel target = owner.getDemoState().getTimerModelTwo();
                        target.pauseToggle();
                        break;
                    }
                    owner.sendCommand(new CommandPacket(new ActiveTimerCommand(2, ActiveTimerCommand.CommandType.Pause_Cont),MainActivity.getMac(),MainActivity.getTargetMac()));
                }
            	break;
                
            // In Demo Mode the light flags of both ovens flip one by one, so flags that differed
            // stay different. The real command carries no oven number.
            case ToggleLights:
                if(MainActivity.isDemoMode()){
                    MainActivity.getOven(1).lightIsOn = !MainActivity.getOven(1).lightIsOn;
                    MainActivity.getOven(2).lightIsOn = !MainActivity.getOven(2).lightIsOn;
                    break;
                }
                owner.sendCommand(new CommandPacket(CommandPacket.PacketType.ChangeLightCommand,MainActivity.getMac(),MainActivity.getTargetMac()));
                break;
        }
    }
    
    /**
     * Special commands are checked first at every level, so "start over", "back" or "exit" work in
     * the middle of a request. At StartingTimer, a statement that arrives before a timer is chosen
     * is scanned for the timer choice as well as for the time. Only the Inital branch sets
     * wasInital, so no command is sent from the statement that began the request.
     */
    public void parseStatement(String statement){
    	if(parseSpecialCommands(statement))
    		return;
    	wasInital = false;
        switch(currLevel){
    		case Inital:
    			wasInital = true;
    			parseInital(statement);
    			break;

    		case CancelingTimer:
                parseAlterTimerStatement(statement);
    			break;

    		case StartingTimer:
    			if(timerType == NOT_SET)
    				parseStartTimerStatement(statement);
    			else
    				parseAdditionalTimer(statement);
    			break;

    		case CancelingOven:
                parseCancelOvenStatement(statement);
    			break;

    		case StartingOven:
                parseStartOvenStatement(statement);
    			break;

            case ToggleLights:
                parseYesNo(statement);
                break;
                
            case PausingTimer:
            case ContinuingTimer:
                parseAlterTimerStatement(statement);
                break;
    		
    	}
    }

    /**
     * These commands should be able to be executed at any state in the conversation or any level of depth.
     * Example: Telling the user to start over. This returns true when the command is detected to prevent
     * the command from being executed at each conversation level. Temperature unit words only switch the
     * unit and the statement is still parsed further.
     * @param statement The statement that came from the user.
     * @return True when the command is detected and successfully executed.
     */

    private boolean parseSpecialCommands(String statement){
    	// The checks run in order, the first match wins, and all of them match by substring.
    	// "repeat" changes nothing and returns true, so the level and its prompt stay as they are.
    	// A short "no" (under 5 characters) resets only once the request is complete, which
    	// declines the summary. Any statement containing "back" or "exit" is taken as that
    	// command. Unit words set isCelc but return false, so "bake at 200 celsius" is still
    	// parsed with the new unit applied to its numbers.
    	boolean parsed = true;
		if(statement.contains("repeat")){
    		
		}else if(statement.contains("start over") || (isDone() && statement.contains("no") && statement.length() < 5 )){
			reset();
		}else if(statement.contains("back")){
            goBack();
        }else if(statement.contains("exit")){
    		currLevel = ConversationLevel.Exiting;
    	}else{
            if(statement.contains("celsius") || statement.contains("centigrade")){
                isCelc = true;
            }
            if(statement.contains("fahrenheit") || statement.contains("ferinheight")){
                isCelc = false;
            }
    		parsed = false;
    	}
    	return parsed;
    }

    /**
     * Moves the conversation back one level of depth.
     */

    public void goBack(){
        // When there is a real choice, the levels that pick an oven or a timer step back in two
        // stages: the first back clears the choice so the prompt asks again, and the second
        // returns to Inital. When nothing was chosen, or the choice was made automatically because
        // only one item is active, back goes straight to Inital. Back from Inital exits.
        switch (currLevel) {
            case Inital:
                currLevel = ConversationLevel.Exiting;
                break;
            case ToggleLights:
                currLevel = ConversationLevel.Inital;
                break;
            case CancelingOven:
                if(ovenType == NOT_SET || onlyOneOvenActive()){
                    currLevel = ConversationLevel.Inital;
                }else{
                    ovenType = NOT_SET;
                }
                break;
            case CancelingTimer:
                if(timerType == NOT_SET || onlyOneTimerActive()){
                    currLevel = ConversationLevel.Inital;
                }else{
                    timerType = NOT_SET;
                }
                break;
            case PausingTimer:
                if(timerType == NOT_SET || onlyOneTimerActive()){
                    currLevel = ConversationLevel.Inital;
                }else{
                    timerType = NOT_SET;
                }
                break;
            case ContinuingTimer:
                if(timerType == NOT_SET || onlyOneTimerActive()){
                    currLevel = ConversationLevel.Inital;
                }else{
                    timerType = NOT_SET;
                }
                break;
            case StartingOven:
                if(ovenType == NOT_SET || MainActivity.isSingle()){
                    currLevel = ConversationLevel.Inital;
                }else{
                    // reset also sets the level to Inital, so the level is restored afterwards.
                    // The result is that the oven and every setting are cleared and the prompt
                    // asks which oven again.
                    reset();
                    currLevel = ConversationLevel.StartingOven;
                }
                break;
            case StartingTimer:
                if(timerType == NOT_SET || onlyOneTimerActive()){
                    currLevel = ConversationLevel.Inital;
                }else{
                    reset();
                    currLevel = ConversationLevel.StartingTimer;
                }
                break;
        }
    }

    /**
     * A timer whose showingBasic is true is treated as idle, as parseAlterTimerStatement reports
     * when both are. This returns true when exactly one of the two timers is running.
     */
    private boolean onlyOneTimerActive(){
        return (MainActivity.getTimer(2).showingBasic && !MainActivity.getTimer(1).showingBasic)
                || (!MainActivity.getTimer(2).showingBasic && MainActivity.getTimer(1).showingBasic);
    }
    /**
     * Clears every setting and returns to Inital. isCelc, isFirstTime, probeFlag and specialText
     * keep their values.
     */
    private void reset(){
        ovenType = NOT_SET;
        timerType = NOT_SET;
        mode = NOT_SET;
        temperature = NOT_SET;
        seconds = NOT_SET;
        delayTime = NOT_SET;
        probeTemperature = NOT_SET;
        commandSent = false;
        currLevel = ConversationLevel.Inital;
        showSpecialNext = false;
        isCountDown = true;
    }
    
    /**
     * This method should be called at the very beginning of the conversation.
     * From here, the user says what they want to do, and a parse method is called according to the context.
     * Example: If the user says "Start Timer", parseStartTimerStatement is called and marks the conversation as StartingTimer state.
     * The parameter statement does not need to be tokenized, as each parse method will use similar functions
     * to tokenize it.
     * @param statement
     */
    
    private void parseInital(String statement){
    	// The request keywords are collected first, and then one level is chosen. Lights win over
    	// timers, and anything that is not about a timer or the lights goes to the oven, even
    	// without the word "oven". Continue is tested before pause because "unpause" contains
    	// "pause". The chosen level's parser runs on the same statement, so "start bake at 350
    	// degrees" fills the mode and temperature in one turn. A timer request with no start,
    	// cancel, continue or pause word stays at Inital without a message.
    	boolean isStart = statement.contains("start") || statement.contains("begin") || statement.contains("set") || statement.contains("cook");
        boolean isPause = statement.contains("pause") || statement.contains("part");
        boolean isContinue = statement.contains("continue") || statement.contains("unpause");
    	boolean isCancel = statement.contains("stop") || statement.contains("cancel");
    	boolean isTimer = statement.contains("timer") || statement.contains("time or");
    	boolean isOven = statement.contains("oven") || statement.contains("often");
        boolean isLight = statement.contains("light") || statement.contains("lights");
    	
    	// It is possible for the user to give a mode name without them saying "start"
    	if(!isStart && containsModeName(statement))
    		isStart = true;

        if(isLight){
            currLevel = ConversationLevel.ToggleLights;
        }else if(isTimer){
            if(isStart){
                currLevel = ConversationLevel.StartingTimer;
                parseStartTimerStatement(statement);
            }else if(isCancel){
                currLevel = ConversationLevel.CancelingTimer;
                parseAlterTimerStatement(statement);
            }else if(isContinue){
                currLevel = ConversationLevel.ContinuingTimer;
                parseAlterTimerStatement(statement);
            }else if(isPause){
                currLevel = ConversationLevel.PausingTimer;
                parseAlterTimerStatement(statement);
            }
        }else{
            if(isStart){
                currLevel = ConversationLevel.StartingOven;
                parseStartOvenStatement(statement);
            }else if(isCancel){
                currLevel = ConversationLevel.CancelingOven;
                parseCancelOvenStatement(statement);
            } else {
                // An oven statement that is not recognised stays at Inital and queues an apology
                // for the next prompt.
                showSpecialNext = true;
                specialText = "I'm sorry, I did not understand that command.";
            }
        }
        // After the first request is parsed, the greeting drops its "Hello".
        isFirstTime = false;
    }
    
    /**
     * Handles the user canceling ovens.
     * @param statement The users statement.
     */
    
    private void parseCancelOvenStatement(String statement){
    	// When exactly one oven is active it is chosen without asking. When both are active the
    	// statement must name one; otherwise ovenType stays NOT_SET and the prompt asks which.
    	// When none is active the request drops back to Inital with a message, so parseYesNo below
    	// finds isDone false and sends nothing.
    	if(MainActivity.getOven(1).isActive || MainActivity.getOven(2).isActive){
			if(MainActivity.getOven(1).isActive && !MainActivity.getOven(2).isActive)
				// If oven one is the only active oven, go with it.
				ovenType = 1;
			else if(!MainActivity.getOven(1).isActive && MainActivity.getOven(2).isActive)
				// Oven two is active. Go for it.
				ovenType = 2;
			else
				setOvenFromStatement(statement);
		}else{
			showSpecialNext = true;
			specialText = MainActivity.isSingle() ? "The oven is not currently active. What would you like to do?" : "Neither oven is currently active.";
			currLevel = ConversationLevel.Inital;
        }

        // Here the parseYesNo method is being used to send the command when "Yes" is detected.
    	parseYesNo(statement);
    }
    
    /**
     * True when exactly one oven reports isActive.
     */
    private boolean onlyOneOvenActive(){
    	return (MainActivity.getOven(1).isActive && !MainActivity.getOven(2).isActive) || (!MainActivity.getOven(1).isActive && MainActivity.getOven(2).isActive);
    }
    
    /**
     * A similar method to parseCancelOven statement, but creating the oven is far more complex.
     * @param statement
     */
    
    private void parseStartOvenStatement(String statement){
        // The oven choice is read again from each statement, so a later "lower" switches ovens,
        // while a statement that names no oven keeps the current one.
        setOvenFromStatement(statement);
        parseAdditionalOven(statement);
        parseYesNo(statement);
    }

    /**
     * If we already know the oven, we can use this method to extract additional data concerning
     * starting the oven.
     * @param statement
     */

    private void parseAdditionalOven(String statement){
        // Try to detect the mode.
        detectMode(statement);

        // Try to detect the time.
        if(modeCanHaveTime())
            detectTime(statement);

        // Try to detect the probe temperature.
        if(modeCanHaveProbe())
            detectProbe(statement);

        // Try to detect the temperature
        detectTemperature(statement);

        // Validation runs after detection, so an out-of-range number is reported once through
        // specialText and then cleared, which makes the prompt ask again. Proof at 200 degrees
        // Fahrenheit is over its 110 ceiling and gives "200 degrees fahrenheit is not a valid
        // temperature for Proof." When both values are invalid only the probe message survives,
        // because specialText is overwritten.
        if(!isTemperatureValid()){
            showSpecialNext = true;
            specialText = temperature + " degrees " + (getTempWord()) + " is not a valid temperature for " + getModeName(mode) + ".";
            temperature = NOT_SET;
        }
        // Storing a valid probe target ends probe mode, so later bare numbers go to the oven
        // temperature again.
        if(isProbeTemperatureValid() && probeTemperature != NOT_SET)
            probeFlag = false;
        if(!isProbeTemperatureValid()){
            showSpecialNext = true;
            specialText = probeTemperature + " degrees " + (getTempWord()) + " is not a valid meat probe temperature.";
            probeTemperature = NOT_SET;
        }
    }

    private String getTempWord(){
        return (isCelc) ? "celsius" : "fahrenheit";
    }

    /**
     * Finds the oven temperature. There are 2 ways it does this. First it checks for a degree word.
     * It assumes the number before this word is the temperature. The second method is tokenizing the string and checking if the string
     * is only 1 word. If so, it is the temperature.
     * @param statement The statement we are extracting data from.
     */

    private void detectTemperature(String statement){
        String beforeProbe = statement;
    	// Only the part of the statement before a probe mention is used for the oven temperature
        if(beforeProbe.contains("probe")) {
            probeFlag = true;
            beforeProbe = beforeProbe.substring(0, beforeProbe.indexOf("probe"));
        }
        // With "350 degrees probe 160 degrees" the words are "350" and "degrees", so the degree
        // word is at index 1 and 350 becomes the oven temperature when none is set yet.
        String[] words = beforeProbe.split(" ");
        // A statement that is one number answers the temperature prompt. It goes to the probe when
        // a probe was mentioned and the oven temperature is known, and non-digit words are ignored.
        if(words.length == 1) {
            try {
                // A single word that is not a number, such as "lower", throws
                // NumberFormatException, which is swallowed and leaves both values unchanged.
                int tempVal = Integer.parseInt(words[0]);
                if(probeFlag && temperature != NOT_SET)
                    probeTemperature = tempVal;
                else
                    temperature = tempVal;
            }catch(Exception e){

            }
        }
        //Alternative detection method. Check for word that would follow the temperature.
        int index = getIndexOfWord(words, "|degree|degrees|");
        // Index 0 means the degree word opened the statement with no number before it, so nothing
        // is read. With "160 degrees for the probe" and a valid oven temperature already set, the
        // number is handed to detectProbe on the full statement, so it sets the probe instead of
        // overwriting the oven temperature.
        if(index >= 1){
            String temp = words[index - 1];
            try{
                if(probeFlag && isTemperatureValid() && temperature != NOT_SET){
                    detectProbe(statement);
                }else {
                    temperature = Integer.parseInt(temp);
                }
            }catch(Exception e){

            }
        }
    }

    /**
     * Reads the probe target from the text after "probe". When "probe" ends the statement, the
     * substring runs past the end and the caught exception leaves the full text to scan. With
     * "probe 160 degrees" the remaining text is "160 degrees", the degree word is at index 1, and
     * probeTemperature becomes 160.
     */
    private void detectProbe(String statementOrig){
        String statement = statementOrig;
        if(statement.contains("probe")) {
            try{
                statement = statement.substring(statement.indexOf("probe") + "probe ".length());
            }catch(Exception e){

            }
            probeFlag = true;
        }else{
            // Without the word, a number is read as the probe temperature only while an earlier
            // statement has asked for one and the oven temperature is known.
            if(!probeFlag || temperature == NOT_SET)
                return;
        }
        // A lone number answers an earlier probe prompt, for example "160" after the meat probe
        // question.
        String[] words = statement.split(" ");
        if(words.length == 1){
            try{
                probeTemperature = Integer.parseInt(words[0]);
            }catch(Exception e){

            }
        }
        int index = getIndexOfWord(words, "|degree|degrees|");
        if(index >= 1){
            String temp = words[index - 1];
            try{
                probeTemperature = Integer.parseInt(temp);
            }catch(Exception e){

            }
        }
    }

    /**
     * Tries to detect the cook time. Supports hours and minutes like "1 hour and 20 minutes."
     * @param statement
     */

    private void detectTime(String statement){
        // Hours are read from the word before an hour word and minutes from the word before a
        // minute word. Minutes are added only when hours were parsed in the same statement, so "20
        // minutes" on its own replaces an earlier time. "1 hour and 20 minutes" gives 3600 + 1200
        // = 4800 seconds. A spelled-out number such as "one hour" fails parseInt and leaves
        // seconds unchanged.
        String[] words = statement.split(" ");
        boolean hoursSet = false;
        int index = getIndexOfWord(words,"|hour|hours|ours|");
        if(index > 0){
            String hours = words[index - 1];
            try{
                seconds = Integer.parseInt(hours) * 3600;
                hoursSet = true;
            }catch(Exception e){

            }
        }
        index = getIndexOfWord(words, "|minute|minutes|");

        if(index > 0){
            String minutes = words[index - 1];
            try{
                int numSeconds = Integer.parseInt(minutes) * 60;
                if(hoursSet){
                    seconds += numSeconds;
                }else{
                    seconds = numSeconds;
                }
            }catch(Exception e){
            }
        }
    }

    // Very useful function as it allows a shorthand for word comparison.

    private int getIndexOfWord(String[] words, String wordList){
        // Each word is wrapped in pipes before matching, so a list entry must equal a whole word
        // and "stop" does not match "|top|". The first matching position is returned, or -1 when
        // there is none. Callers treat 0 as having no number before the word.
        int index = 0;
        for(String word : words) {
            if (wordList.contains("|" + word + "|")) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Tries to detect which mode the user wants to run. For convection modes, the user must use the word convection
     * unless the mode is obvious as in the case of "sear."
     * @param statement The statement being parsed.
     */

    private void detectMode(String statement) {
        // The checks run in sequence and a later match overwrites an earlier one, so a statement
        // containing both "sear" and "bake" ends in a bake mode. Convection with no other mode
        // word selects Pure Convection. A statement with no mode word leaves the previous mode in
        // place. Afterwards, time and probe values that the new mode cannot use are cleared.
        boolean hasSetMode = false;
        boolean isPure = statement.contains("pure");
        boolean isConvection = statement.contains("convection") || statement.contains(" con ") || statement.contains("convict") || statement.contains("connection");
        boolean isSurround = statement.contains("surround") || statement.contains("round");

        if(statement.contains("sear") || statement.contains("seer")) {
            mode = MainMenuActivity.CONV_SEAR;
            hasSetMode = true;
        }else{
            if (isPure && isConvection) {
                mode = MainMenuActivity.PURE_CONV;
                hasSetMode = true;
            }
        }
        if(statement.contains("bake")){
            if(isConvection){
                mode = MainMenuActivity.CONV_BAKE;
            }else if(isSurround){
                mode = MainMenuActivity.SURROUND_BAKE;
            }else{
                mode = MainMenuActivity.BAKE;
            }
            hasSetMode = true;
        }

        if(statement.contains("broil") || statement.contains("braille") || statement.contains("royal")){
            if(isConvection){
                mode = MainMenuActivity.CONV_BROIL;
            }else if(statement.contains("max")){
                mode = MainMenuActivity.MAX_BROIL;
            }else{
                mode = MainMenuActivity.BROIL;
            }
            hasSetMode = true;
        }
        if(statement.contains("roast")){
            if(isConvection){
                mode = MainMenuActivity.CONV_ROAST;
            }else{
                mode = MainMenuActivity.ROAST;
            }
            hasSetMode = true;
        }
        if(statement.contains("defrost")){
            mode = MainMenuActivity.DEFROST;
            hasSetMode = true;
        }
        if(statement.contains("warm") || statement.contains("hold")){
            mode = MainMenuActivity.WARM_HOLD;
            hasSetMode = true;
        }
        if(statement.contains("dehydrate")){
            mode = MainMenuActivity.DEHYDRATE;
            hasSetMode = true;
        }
        if(statement.contains("proof") || statement.contains("poof")){
            mode = MainMenuActivity.PROOF;
            hasSetMode = true;
        }
        if(!hasSetMode && isConvection){
            mode = MainMenuActivity.PURE_CONV;
        }
        // This keeps a time or probe value from an earlier mode from carrying into a mode that
        // cannot take it.
        if(!modeCanHaveTime())
            seconds = NOT_SET;
        if(!modeCanHaveProbe()){
            probeTemperature = NOT_SET;
        }
    }
    
    /**
     * Used by parseInital so that a bare mode word counts as a start request; "bake at 350
     * degrees" starts an oven.
     */
    private boolean containsModeName(String statement){
        boolean isModeNamePresent = false;
        isModeNamePresent |= statement.contains("convection");
        isModeNamePresent |= statement.contains("bake");
        isModeNamePresent |= statement.contains("roast");
        isModeNamePresent |= statement.contains("defrost");
        isModeNamePresent |= statement.contains("broil") || statement.contains("royal") || statement.contains("braille");
        isModeNamePresent |= statement.contains("warm") || statement.contains("hold");
        isModeNamePresent |= statement.contains("dehydrate");
        isModeNamePresent |= statement.contains("proof");
        isModeNamePresent |= statement.contains("sear");
    	return isModeNamePresent;
    }

    /**
     * Sends only when the request is complete and the reply is a short yes, and not on the turn
     * that started the request.
     */
    private void parseYesNo(String statement) {
        if(!wasInital)
            if(isDone() && isPositiveStatement(statement))
                sendCommand();
    }

    /**
     * Cook time is refused for modes whose constant lies between BROIL and CONV_BROIL inclusive,
     * so detectTime is skipped and detectMode clears seconds for them.
     */
    private boolean modeCanHaveTime(){
        return (mode < MainMenuActivity.BROIL || mode > MainMenuActivity.CONV_BROIL);
    }

    /**
     * A probe is allowed for any mode numbered below BROIL, plus Roast, Convection Roast and
     * Convection Sear.
     */
    private boolean modeCanHaveProbe(){
        return (mode < MainMenuActivity.BROIL || mode == MainMenuActivity.ROAST || mode == MainMenuActivity.CONV_ROAST || mode == MainMenuActivity.CONV_SEAR);
    }

    /**
     * The ceiling is 150 for Warm/Hold, Defrost and Dehydrate, 475 for Convection Sear, 110 for
     * Proof and 550 for the rest, and the value must be above 99. The comparison is in Fahrenheit
     * after Celsius input is converted. Bake at 350 passes, and Proof at 120 fails. An unset mode
     * or temperature counts as valid, so the details can arrive over several turns.
     */
    private boolean isTemperatureValid(){
        if(mode != NOT_SET && temperature != NOT_SET){
            int maxTemp = 150;

            if(mode == MainMenuActivity.CONV_SEAR)
                maxTemp = 475;
            else if(mode == MainMenuActivity.PROOF)
                maxTemp = 110;
            else if(mode != MainMenuActivity.WARM_HOLD && !isLowTempType()){
                maxTemp = 550;
            }
            int currTemp = (isCelc) ? UtilityFuncs.celToFerTrue(temperature) : temperature;
            return (currTemp > 99) && (currTemp <= maxTemp);
        }
        return true;
    }

    /**
     * A probe target must be from 120 to 185 Fahrenheit inclusive: 160 passes and 190 fails. An
     * unset probe counts as valid.
     */
    private boolean isProbeTemperatureValid(){
        if(probeTemperature != NOT_SET){
            int currTemp = probeTemperature;
            if(isCelc)
                currTemp = UtilityFuncs.celToFerTrue(currTemp);
            return (currTemp >= 120) && (currTemp <= 185);
        }
        return true;
    }

    /**
     * @return The maximum temp for the available mode.
     */

    protected int getMaxTemp(){
        // Gives the same Fahrenheit ceilings as isTemperatureValid, without checking the floor.
        int maxTemp = 150;

        if(mode == MainMenuActivity.CONV_SEAR)
            maxTemp = 475;
        else if(mode == MainMenuActivity.PROOF)
            maxTemp = 110;
        else if(mode != MainMenuActivity.WARM_HOLD && !isLowTempType()){
            maxTemp = 550;
        }
        return maxTemp;
    }

    private boolean isLowTempType(){
        return mode == MainMenuActivity.DEFROST || mode == MainMenuActivity.DEHYDRATE;
    }
    /**
     * Oven 1 and oven 2 correspond to the Right/Upper and Left/Lower names that getOvenString
     * produces, so the prompts use words this method accepts.
     */
    private void setOvenFromStatement(String statement){
    	// A single oven is always oven 1. The upper/right/top words ("top" as a whole word, not in
    	// "stop") are tested first, and a statement naming no oven leaves ovenType unchanged.
    	if(MainActivity.isSingle() || statement.contains("upper") || statement.contains("right") || getIndexOfWord(statement.split(" "), "|top|") >= 0)
			ovenType = 1;
		else if(statement.contains("lower") || statement.contains("left") || statement.contains("bottom"))
			ovenType = 2;
    }
    
    /**
     * The timer choice and the duration are read from the same statement, so "start timer two for
     * 5 minutes" is complete in one turn and only needs a yes afterwards.
     */
    private void parseStartTimerStatement(String statement){
    	setTimerFromStatement(statement);
    	parseAdditionalTimer(statement);
    }
    
    /**
     * Called on its own once the timer is known, so later statements only update the duration or
     * confirm.
     */
    private void parseAdditionalTimer(String statement){
    	detectTime(statement);
    	parseYesNo(statement);
    }
    
    /**
     * The only running timer is chosen automatically, a statement must name one when both are
     * running, and when neither is running the request returns to Inital with a message.
     * Confirmation here needs only a known timer and a short yes, outside the first turn.
     */
    private void parseAlterTimerStatement(String statement){
    	if(MainActivity.getTimer(2).showingBasic && MainActivity.getTimer(1).showingBasic){
			specialText = "Neither timer is currently active.";
			showSpecialNext = true;
			currLevel = ConversationLevel.Inital;


        }else if(MainActivity.getTimer(2).showingBasic && !MainActivity.getTimer(1).showingBasic){
			timerType = 1;
		}else if(!MainActivity.getTimer(2).showingBasic && MainActivity.getTimer(1).showingBasic){
			timerType = 2;
		}else{
			setTimerFromStatement(statement);
		}
    	if(!wasInital)
    		if(timerType != NOT_SET && isPositiveStatement(statement))
    			sendCommand();
    }
    
    /**
     * Duration numbers are removed before matching, so "set timer for 2 minutes" does not pick
     * timer 2 and leaves timerType unchanged. "start timer one for 5 minutes" becomes "start timer
     * one for " and picks timer 1.
     */
    private void setTimerFromStatement(String statementOrig){
        String[] words = statementOrig.split(" ");
        int hourIndex = getIndexOfWord(words,"|hour|hours|ours|");
        int minuteIndex = getIndexOfWord(words,"|minute|minutes|");
        String statement = "";
        // Skip the numbers of the duration so they are not taken as the timer number
        for(int index = 0; index < words.length; index++){
            if(index == hourIndex - 1 || index == minuteIndex - 1)
                continue;
            statement += words[index] + " ";
        }

    	// The first list wins and matching is by substring, except "top", which must be a whole
    	// word ("stop" contains it); "top" picks timer 1 even though it contains "to".
    	if(statement.contains("1") || statement.contains("12") || statement.contains("one") || statement.contains("upper") || statement.contains("first") || getIndexOfWord(words, "|top|") >= 0){
			timerType = 1;
		}else if(statement.contains("2") || statement.contains("to") || statement.contains("two")  || statement.contains("lower") || statement.contains("second") || statement.contains("bottom")){
			timerType = 2;
		}
    }
    
    /**
     * A yes word counts only in a reply shorter than 6 characters, so "yes" and "okay" pass while
     * "yes please" or a longer instruction containing "ok" does not.
     */
    private boolean isPositiveStatement(String statement){
    	return (statement.contains("yes") || statement.contains("yeah") || statement.contains("yup") || statement.contains("ok") || statement.contains("okay")) && (statement.length() < 6);
    }

    /**
     * A request is complete when the fields its level needs are set. Pause, continue and cancel
     * timer need a timer number, and cancel oven needs an oven. Starting an oven needs the oven,
     * mode and temperature, with time and probe optional, and starting a timer needs the timer and
     * a duration. ToggleLights needs nothing, while Inital and Exiting are never done.
     */
    public boolean isDone(){
    	boolean isDone = true; 
    	switch(currLevel){
    		case PausingTimer:
            case ContinuingTimer:
            case CancelingTimer:
    			if(timerType == NOT_SET){
    				isDone = false;
    			}
    			break;
    		
    		case ToggleLights:
    			break;

            case CancelingOven:
    			if(ovenType == NOT_SET){
    				isDone = false;
    			}
    			break;
    			
    		case StartingOven:
    			if(ovenType == NOT_SET || mode == NOT_SET || temperature == NOT_SET){
    				isDone = false;
    			}
    			break;
    			
    		case StartingTimer:
    			if(timerType == NOT_SET || seconds == NOT_SET){
    				isDone = false;
    			}
    			break;
    			
			default:
				isDone = false;
    	}
    	
    	return isDone;
    }
    
    /**
     * Lets the caller send a complete request without a spoken yes; an incomplete request is
     * ignored.
     */
    public void fireCommand(){
        if(isDone()){
            sendCommand();
        }
    }

    /**
     * A queued special message is shown once and then cleared, so the next call gives the plain
     * question. Exiting gives an empty prompt.
     */
    public String getPrompt(){
        String prompt;
        if(isDone() && commandSent)
            prompt = "Executing Command";
        else{
            String prefix = "";
            if(showSpecialNext){
                showSpecialNext = false;
                prefix = specialText + "\n";
            }
            switch(currLevel){
                case CancelingTimer:
                case PausingTimer:
                case ContinuingTimer:
                    prompt = prefix + getAlterTimerPrompt();
                    break;
                case ToggleLights:
                    prompt = prefix + getToggleLightsPrompt();
                    break;
                case CancelingOven:
                    prompt = prefix + getCancelOvenPrompt();
                    break;
                case StartingOven:
                    prompt = prefix + getStartOvenPrompt();
                    break;
                case StartingTimer:
                    prompt = prefix + getStartTimerPrompt();
                    break;
                case Inital:
                    prompt = prefix + getInitalPrompt();
                    break;
                case Exiting:
                    prompt = "";
                    break;
                default:
                    prompt = "Conversation Error Detected";
                    break;
            }
        }
        return prompt;
    }

    private String getToggleLightsPrompt(){
        // Only oven 1's light decides the wording.
        return "Do you want to turn the lights " + ((MainActivity.getOven(1).lightIsOn) ? "off?" : "on?");
    }

    private String getCancelOvenPrompt(){
        String prompt;

        // With a single oven, oven 1 is named plainly; an unset ovenType falls through to the
        // question.
        switch(ovenType){
            case 1:
                prompt = MainActivity.isSingle() ? "Do you want to cancel the oven?" : "Do you want to cancel the " + getOvenString(1) + " Oven?";
                break;
            case 2:
                prompt = "Do you want to cancel the " + getOvenString(2) + " Oven?";
                break;
			default:
				prompt = "Which oven do you want to cancel?";
        }
        return prompt;
    }

    /**
     * Oven 1 is Right on a range and Upper otherwise, and oven 2 is Left or Lower.
     */
    private String getOvenString(int type){
        if(type == 1){
            return (MainActivity.isRange()) ? "Right" : "Upper";
        }else if(type == 2){
            return (MainActivity.isRange()) ? "Left" : "Lower";
        }
        return "";
    }

    /**
     * The level supplies the verb and the chosen timer the object, so PausingTimer with timer 2
     * gives "Do you want to pause Timer Two?".
     */
    private String getAlterTimerPrompt(){
        String prompt;
        String action = "";
        switch(currLevel){
            case CancelingTimer:
                action = "cancel";
                break;
            case ContinuingTimer:
                action = "unpause";
                break;
            case PausingTimer:
                action = "pause";
                break;
        }
        switch(timerType){
            case 1:
                prompt = "Do you want to "+ action +" Timer One?";
                break;
            case 2:
                prompt = "Do you want to "+ action +" Timer Two?";
                break;
			default:
				prompt = "Which timer do you want to "+ action +"?";

        }
        return prompt;
    }

    private String getInitalPrompt(){
        return (isFirstTime) ? "Hello, what would you like to do?" : "What would you like to do?";
    }

    /**
     * Asks for the first missing item in the order oven, mode, temperature, then the probe if one
     * was mentioned. Once all are set it summarises the request for confirmation: Bake at 350 on
     * oven 1 of a range reads "Starting a Bake mode at 350 degrees fahrenheit on the Right Oven".
     */
    private String getStartOvenPrompt(){
        String prompt;
        if(ovenType == NOT_SET){
            prompt = "Which oven would you like to start?";
        }else{
            if(mode == NOT_SET){
                prompt = "What mode would you like to start?";
            }else{
                if(temperature == NOT_SET){
                    prompt = "What temperature do you want to set the oven to?";
                }else{
                    if(probeTemperature == NOT_SET && probeFlag){
                        prompt = "What temperature do you want to set the meat probe to";
                    }else {
                        prompt = "Starting a " + getModeName(mode) + " mode at " + temperature + " degrees " + getTempWord();
                        if(!MainActivity.isSingle())
                            prompt += " on the " + getOvenString(ovenType) + " Oven";

                        if(probeTemperature != NOT_SET)
                            prompt += " with a probe target of " + probeTemperature + " degrees";

                        if(seconds != NOT_SET) {
                            prompt += " with a cook time of ";
                            prompt += getHoursMinutes();
                        }
                        prompt += ". You may add additional settings. Do you want to start this mode?";
                    }
                }
            }
        }
        return prompt;
    }
    /**
     *
     * @param modeNum
     * @return The name of the mode for the mode number.
     */
    private String getModeName(int modeNum){
        // Mode numbers not listed here read "No Mode".
        String modeName;
        switch(modeNum){
            case MainMenuActivity.NO_MODE:
                modeName = "No Mode";
                break;
            case MainMenuActivity.PURE_CONV:
                modeName = "Pure Convection";
                break;
            case MainMenuActivity.BAKE:
                modeName = "Bake";
                break;
            case MainMenuActivity.SURROUND_BAKE:
                modeName = "Surround Bake";
                break;
            case MainMenuActivity.CONV_BAKE:
                modeName = "Convection Bake";
                break;
            case MainMenuActivity.BROIL:
                modeName = "Broil";
                break;
            case MainMenuActivity.MAX_BROIL:
                modeName = "Max Broil";
                break;
            case MainMenuActivity.CONV_BROIL:
                modeName = "Convection Broil";
                break;
            case MainMenuActivity.ROAST:
                modeName = "Roast";
                break;
            case MainMenuActivity.CONV_ROAST:
                modeName = "Convection Roast";
                break;
            case MainMenuActivity.CONV_SEAR:
                modeName = "Convection Sear";
                break;
            case MainMenuActivity.DEFROST:
                modeName = "Defrost";
                break;
            case MainMenuActivity.WARM_HOLD:
                modeName = "Warm/Hold";
                break;
            case MainMenuActivity.DEHYDRATE:
                modeName = "Dehydrate";
                break;
            case MainMenuActivity.PROOF:
                modeName = "Proof";
                break;
			default:
				modeName = "No Mode";
        }
        return modeName;
    }

    private String getStartTimerPrompt(){
        String prompt;
        // With a duration but no timer it still asks which timer to start; with both set it asks
        // for confirmation.
        if(seconds != NOT_SET){
            switch(timerType){
                case 1:
                    prompt = "Do you want to set Timer One to " + getHoursMinutes() + ".";
                    break;
                case 2:
                    prompt = "Do you want to set Timer Two to " + getHoursMinutes() + ".";
                    break;
				default:
					prompt = "Which timer do you want to start?";
            }
        }else{
            switch(timerType) {
                case 1:
                    prompt = "How long should Timer One run?";
                    break;
                case 2:
                    prompt = "How long should Timer Two run?";
                    break;
    			default:
    				prompt = "Which timer do you want to start?";
            }
        }
        return prompt;
    }
    
    /**
     * Minutes are what remains after whole hours, and hours appear only from 3600 seconds: 4800
     * gives "1 hour and 20 minutes", 300 gives "5 minutes", and 7200 gives "2 hours and 0
     * minutes". Seconds below a whole minute are dropped.
     */
    private String getHoursMinutes(){
    	String hourMin = "";
    	if(seconds >= 3600){
			int hour = seconds/3600;
            if(hour == 1) {
                hourMin += hour + " hour and ";
            }else{
                hourMin += hour + " hours and ";
            }
		}
        
		hourMin += (seconds/60)%60 + " minutes";
		return hourMin;
    }

    public boolean shouldExit(){
        // The caller can stop after an explicit exit or once a command has been sent.
        return currLevel == ConversationLevel.Exiting || (isDone() && commandSent);
    }

    public CharSequence getExampleText() {
        // "Yes" is offered only when the request could be sent. The other lines are hints for the
        // current level, and "Start Over", "Repeat That" and "Exit" are always added.
        String commands = "Example Commands:\n";
        if (isDone())
            commands += "\n"+"Yes";
        switch (currLevel) {
            case CancelingOven:
                if (!MainActivity.isSingle() && MainActivity.isRange())
                    commands += "\nLeft Oven, Right Oven";
                break;
            case CancelingTimer:
            case PausingTimer:
            case ContinuingTimer:
                commands += "\nTimer One, Timer Two";
                break;
            case Inital:
                if (MainActivity.isSingle()) {
                    commands += "\nStart Bake at 200 degrees\n" +
                    "Cancel Oven\n" +
                    "Toggle Lights\n" +
                    "Start Timer\n" +
                    "Pause Timer";
                } else if (MainActivity.isRange()) {
                    commands += "\nStart Bake on the Left Oven at 200 Degrees\n" +
                    "Cancel the Right Oven\n" +
                    "Toggle the Lights\n" +
                    "Set Timer One for One Hour\n" +
                    "Pause Timer Two";
                } else {
                    commands += "\nStart Bake on the Upper Oven at 200 Degrees\n" +
                    "Cancel the Lower Oven\n" +
                    "Toggle the Lights\n" +
                    "Start Timer One for One Hour\n" +
                    "Pause Timer Two";
                }
                break;
            case StartingOven:
                commands += "\nSet the Probe to 150 Degrees\n" +
                        "Change Mode to Broil\n" +
                        "Cook for One Hour Twenty Minutes";
                break;
            case StartingTimer:
                commands += "\nFive Minute\n" +
                        "One Hour\n" +
                        "Set for Two Hours and Ten Minutes";
                break;
			default:
				break;

        }
        commands += "\nStart Over\n" +
                "Repeat That\n" +
                "Exit";
        return commands;

    }

    public boolean isInital() {
        return currLevel == ConversationLevel.Inital;
    }

    public Conversation getClone(){
        // Object.clone copies field by field, so the clone shares the owner and carries the
        // current level and settings. The exception path returns this same instance.
        Conversation convClone = this;
        try{
            convClone = (Conversation) this.clone();
        }catch (CloneNotSupportedException ex){
            Log.d(TAG,"Clone Error");
        }
        return convClone;
    }
}
