/*
 * Runs a creature-and-spring simulation applet: start builds the AWT controls around a
 * ShoalsCanvas, fills a fixed pool of Command objects and starts a runner thread whose run loop
 * ticks Painter and repaints. Listeners on the AWT thread either write static settings in
 * GameWorld, Particle2, Spring and this class at once, or queue a Command through queueCommand.
 * processCommands, which run calls when double buffering is on, drains that queue, and it locks
 * Shoals.class just as queueCommand does. Mouse commands reach applyClickTools, which applies the
 * tools chosen in the two click menus. Those tools share pressStarted, selectedCreature,
 * tempCreature and lastX/lastY across a press, its moves and the release that resets them, and the
 * brush tools stamp through applyBrushAt, drawLineTowards and the spray methods onto applyToolAt.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

public class Shoals extends Applet implements ActionListener, AdjustmentListener,
        ItemListener, Runnable
{
    /**
     * Area width handed to Painter.initialize. start sets 144, CMD_RESIZE parses widthField and
     * uses 32 on any exception, and CMD_NEWSIZE makes the area square from the command's first
     * argument.
     */
    static public int areaWidth;

    /**
     * Height partner of areaWidth: 110 at start, parsed from heightField or 32 on CMD_RESIZE, and
     * equal to the width on CMD_NEWSIZE.
     */
    static public int areaHeight;

    /**
     * When true, start turns exhaust off and leaves the Like, Follow and Bias rows and the exhaust
     * and active-link checkboxes out of the settings panel; their listeners are still registered.
     */
    static public boolean compactMode = false;

    static public boolean wrapEdges = true;

    static public boolean fx;

    /**
     * Tells whether settingsPanel is attached. CMD_SHOWCONTROLS flips it and adds or removes the
     * panel, and the Controls checkbox takes its initial state from it.
     */
    static public boolean showControls = true;

    static public boolean showPanelTools = true;

    /**
     * Right-hand column of setting rows: a GridLayout with one column and as many rows as start
     * adds.
     */
    static public Panel settingsPanel;

    static public Panel topPanel;

    static public Panel bottomPanel;

    static public Panel unitCountRow;

    static public Panel linkCountRow;

    static public Panel biasRow;

    static public Panel exhaustRow;

    static public Panel linksRow;

    static public Panel delayRow;

    static public Panel frictionRow;

    static public Panel speedRow;

    static public Panel likeRow;

    static public Panel sizeBarRow;

    static public Panel size2Row;

    static public Panel gravityRow;

    static public Panel followRow;

    static public Panel exciteRow;

    static public Panel showRow;

    static public Panel leftClickRow;

    static public Panel rightClickRow;

    static public Panel colourRow;

    static public Panel sizeRow;

    static public Panel eRow;

    static public Panel andRow;

    static public Panel linkStyleRow;

    static public Panel qualityRow;

    static public Panel creatureRow;

    static public Panel useRow;

    static public Panel generationRow;

    static public Panel timeRow;

    static public Panel addRow;

    static public Panel restartRow;

    static public Panel stepRow;

    static public Panel clearRow;

    static public Panel pausedRow;

    static public Panel controlsRow;

    static public Panel collisionRow;

    static public Panel oAlgorithmRow;

    static public Panel doubleBufferRow;

    /**
     * Holds only the vertical floor slider, placed to the West of the canvas.
     */
    static public Panel leftPanel;

    static public Panel spareRowC;

    static public Panel spareRowA;

    static public Panel spareRowB;

    /**
     * Unit count slider. Its events are queued as CMD_NEWCREATURECOUNT instead of changing the
     * world on the AWT thread.
     */
    static public Scrollbar unitCountScrollbar;

    /**
     * Link count slider, queued as CMD_NEWLINKCOUNT in the same way as the unit count.
     */
    static public Scrollbar linkCountScrollbar;

    static public Scrollbar biasScrollbar;

    static public Scrollbar frictionScrollbar;

    static public Scrollbar speedScrollbar;

    static public Scrollbar likeScrollbar;

    static public Scrollbar sizeScrollbar;

    static public Scrollbar size2Scrollbar;

    static public Scrollbar gravityScrollbar;

    static public Scrollbar followScrollbar;

    static public Scrollbar floorScrollbar;

    static public Scrollbar exciteScrollbar;

    /**
     * Centre drawing component. start creates it before any control row, and the run loop repaints
     * it.
     */
    static public ShoalsCanvas canvas;

    static public Button restartButton;

    static public Button addButton;

    static public Button clearButton;

    static public Button stepButton;

    static public Button setColourButton;

    static public Button colourFixButton;

    static public Button setSizeButton;

    static public Button sizeFixButton;

    static public Button setEButton;

    static public Button eFixButton;

    /**
     * Each change queues CMD_PAUSE, which flips stepMode instead of reading the box's state.
     */
    static public Checkbox pausedBox;

    static public Checkbox controlsBox;

    static public Checkbox radioShortBox;

    static public Checkbox radioLongBox;

    static public Checkbox doubleBufferBox;

    static public Checkbox exhaustBox;

    static public Checkbox linksBox;

    static public Checkbox collisionsBox;

    static public Checkbox oAlgorithmBox;

    static public Checkbox longLinkBox;

    static public Checkbox shortLinkBox;

    static public Label generationLabel;

    static public Label timeLabel;

    static public Label sizeLabel;

    static public Label unitCountLabel;

    static public Label linkCountLabel;

    static public Label biasLabel;

    static public Label frictionLabel;

    static public Label speedLabel;

    static public Label sizeValueLabel;

    static public Label size2ValueLabel;

    static public Label likeLabel;

    static public Label gravityLabel;

    static public Label followLabel;

    static public Label exciteLabel;

    /**
     * Editable colour value. COLOURSET parses it into the picked unit's shade or the picked
     * spring's alpha, and setColourAt reads it on every tool event.
     */
    static public TextField colourField;

    /**
     * Read-only copy of the last picked unit's shade or spring's alpha; the > button copies it
     * into colourField.
     */
    static public TextField colourSourceField;

    /**
     * Read-only unit size or spring rest length written by selectAt; SIZEFIX copies it into
     * sizeField.
     */
    static public TextField sizeSourceField;

    static public TextField sizeField;

    /**
     * Read-only spring strength, written by selectAt when it picks a spring.
     */
    static public TextField eSourceField;

    static public TextField eField;

    /**
     * Read by CMD_RESIZE. Any exception from reading or parsing it gives 32, and heightField is
     * handled the same way.
     */
    static public TextField widthField;

    static public TextField heightField;

    /**
     * Tick count for a Step run. It is parsed when CMD_STEP is drained, not when the button is
     * pressed.
     */
    static public TextField stepCountField;

    /**
     * Background of topPanel; the static initializer sets it to gray.
     */
    static public Color highlightColour;

    final static public Color panelBackground = new Color(0xb0b0b0);

    static public Font buttonFont = new Font("Dialog", Font.BOLD, 12);

    /**
     * Flipped each time the checkbox labelled "Use O(n^2) algorithm" reports a change.
     */
    static public boolean useQuadraticAlgorithm = false;

    /**
     * Starts true unless compactMode is set, and the Show exhaust checkbox flips it; each flip
     * asks for a redraw.
     */
    static public boolean showExhaust;

    /**
     * Starts true, matching collisionsBox, and is flipped on each change of that box.
     */
    static public boolean detectCollisions = true;

    /**
     * Brush shape, using brushChoice's values: 0 pencil, 1 brush, 2 toothbrush, 3 aerosol, 4
     * potato printing. applyBrushAt and drawLineTowards switch on it, and the static initializer
     * starts it at 4.
     */
    static public int brushMode;

    /**
     * CMD_PAUSE flips it between 0 and 1, CMD_STEP sets 0 and beginStep sets 1. run counts down
     * steps only while it is 0 and repaints on every pass while it is nonzero, and
     * updateStepButton enables Step when it is nonzero.
     */
    static public int stepMode = 0;

    /**
     * Set by CMD_STEP from stepCountField and zeroed by beginStep.
     */
    static public int stepsRemaining = 0;

    /**
     * Scratch value for finishLink: the distance between the two units, used as the new spring's
     * rest length.
     */
    static public int linkDistance;

    /**
     * Value from qualityChoice: best 0, medium 1, poor 2, abysmal 3, terrible 4. start sets 2 in
     * both modes.
     */
    static public int qualityLevel;

    /**
     * Value from creatureTypeChoice; the static initializer starts it at 2, the footballers entry.
     */
    static public int creatureType;

    /**
     * Bit mask tested against Painter.frameCount in run. A frame is shown when frameCount &
     * frameSkip is 0, so 3 shows frames 0, 4, 8 and so on, one in four.
     */
    static public int frameSkip;

    /**
     * Milliseconds slept after each shown frame; 0 skips the sleep.
     */
    static public int delayMs;

    /**
     * TOOL_ code applied by applyClickTools when bit 4 of ShoalsCanvas.modifiers is set. The
     * static initializer starts it at TOOL_KILLALL.
     */
    static public int leftTool;

    /**
     * TOOL_ code applied when bit 2 of ShoalsCanvas.modifiers is set; it starts at TOOL_KILL.
     */
    static public int rightTool;

    /**
     * Chooses what applyToolAt does at each stamp. deleteAt, killAt and killAllAt store their own
     * code here before stamping, and any other value makes a stamp do nothing.
     */
    static public int toolMode;

    /**
     * Pointer position of the previous mouse command. applyClickTools updates it after the tools
     * have run, and CMD_POSITION also sets it, so line tools draw from the new point back to the
     * old one.
     */
    static public int lastX;

    static public int lastY;

    /**
     * Loop counters of the two spray methods, held in static fields; each spray call starts them
     * afresh.
     */
    static public int offsetX;

    static public int offsetY;

    /**
     * Flipped by the Active links checkbox, and each flip asks for a redraw.
     */
    static public boolean showActiveLinks = true;

    /**
     * Scratch value reused by the slider listener, the Set buttons and drawLineTowards (as the
     * brush divisor). Each user sets it before reading it.
     */
    static public int scrollValue;

    /**
     * Tool codes are the option values of both click menus and the cases of applyTool. deleteAt,
     * killAt and killAllAt also store theirs in toolMode for applyToolAt.
     */
    final static private int TOOL_LINK = 4;

    final static private int TOOL_CLONE = 21;

    final static private int TOOL_UNLINKALL = 6;

    final static private int TOOL_SELECT = 20;

    final static private int TOOL_DRAG = 15;

    final static private int TOOL_UNDRAG = 16;

    final static private int TOOL_SIGHT = 12;

    final static private int TOOL_DELETE = 1;

    final static private int TOOL_GROW = 2;

    final static private int TOOL_SHRINK = 3;

    final static private int TOOL_UNLINK = 5;

    final static private int TOOL_FREEZE = 7;

    final static private int TOOL_MELT = 8;

    final static private int TOOL_SETCOLOUR = 9;

    final static private int TOOL_READCOLOUR = 10;

    final static private int TOOL_BLIND = 11;

    final static private int TOOL_FOLLOW = 13;

    final static private int TOOL_IGNORE = 14;

    final static private int TOOL_FEAR = 17;

    final static private int TOOL_KILL = 18;

    final static private int TOOL_KILLALL = 19;

    /**
     * Unit held during the current press. Tools that test it for null look it up once per press,
     * and releaseToolAt clears it.
     */
    static public Particle2 selectedCreature;

    /**
     * Unit picked by selectAt, or the clone source found by cloneAt; the Set buttons edit it.
     */
    static public Particle2 pickedCentre;

    /**
     * Particle2 made by linkAt that follows the pointer as the loose end of a provisional stick.
     * finishLink removes its sticks and releaseToolAt drops it.
     */
    static public Particle2 tempCreature;

    /**
     * Unit under the pointer when a link press is released.
     */
    static public Particle2 linkTarget;

    /**
     * Unit found by the most recent applyToolAt stamp.
     */
    static public Particle2 brushTarget;

    /**
     * Spring picked by selectAt when no unit is under the pointer; the Set buttons edit its alpha,
     * rest length and strength.
     */
    static public Spring pickedSpring;

    /**
     * Reusable slots of the command queue. queueCommand overwrites their fields in place, so
     * entries at or beyond commandCount hold stale values.
     */
    static public Command[] commands;

    static public ChoiceMenu unusedChoice;

    static public ChoiceMenu frameRateChoice;

    static public ChoiceMenu delayChoice;

    static public ChoiceMenu qualityChoice;

    static public ChoiceMenu brushChoice;

    static public ChoiceMenu creatureTypeChoice;

    static public ChoiceMenu leftClickChoice;

    static public ChoiceMenu rightClickChoice;

    static public ChoiceMenu linkStyleChoice;

    /**
     * run loops while runState is MODE_RUN, and CMD_STOP sets MODE_STOP so the loop ends after its
     * current pass.
     */
    final static private int MODE_RUN = 0;

    final static private int MODE_STOP = 1;

    static public int runState;

    /**
     * Item string of the last ItemEvent. Every menu and checkbox test in itemStateChanged compares
     * against it.
     */
    static public String lastItem;

    /**
     * True until the first tool call of a press clears it, and releaseToolAt sets it back. This
     * makes grow, shrink, clone, the start of a link and the first brush stamp happen once per
     * press.
     */
    static public boolean pressStarted = true;

    /**
     * When set, processCommands queues a click at lastX, lastY after draining, so the tools act
     * again on the next drain without a new mouse event.
     */
    static public boolean needsMoveUpdate = false;

    /**
     * Capacity of the queue, not the number of command kinds; kind numbers go up to 33.
     */
    final static private int COMMAND_COUNT = 32;

    final static private int CMD_LINKLENGTH = 33;

    final static private int CMD_SHOWCONTROLS = 32;

    final static private int CMD_RESTART = 30;

    final static private int CMD_DOUBLEBUFFER = 29;

    final static private int CMD_NEWLINKCOUNT = 28;

    final static private int CMD_NEWCREATURECOUNT = 27;

    /**
     * The mouse command kinds are public, so they can be queued from outside this class.
     */
    final static public int CMD_CLICK = 1;

    final static private int CMD_RESIZE = 23;

    final static private int CMD_STOP = 9;

    final static private int CMD_PAUSE = 8;

    final static private int CMD_STEP = 7;

    final static private int CMD_CLEAR = 6;

    final static public int CMD_MOVE = 2;

    final static public int CMD_POSITION = 3;

    final static public int CMD_RELEASE = 4;

    final static public int CMD_REPEAT = 5;

    final static private int CMD_ADD = 12;

    final static private int CMD_NEWSIZE = 31;

    final static private int CMD_STOPSTEP = 22;

    /**
     * Number of pending entries in commands, from 0 to COMMAND_COUNT. queueCommand and
     * processCommands change it while holding the Shoals.class lock.
     */
    static public int commandCount = 0;

    /**
     * Instance set by start. CMD_SHOWCONTROLS adds and removes settingsPanel on it from static
     * code.
     */
    static public Applet applet;

    /**
     * Left empty: start builds the world, every control and the runner thread each time the applet
     * starts.
     */
    public final void init()
    {
    }

    public final void start()
    {
        // Set first, because the CMD_SHOWCONTROLS case adds and removes the settings panel on this
        // instance.
        applet = this;
        areaWidth = 144;
        areaHeight = 110;
        // Painter gets the area size before the canvas exists; the world itself is reset later,
        // after the controls are built.
        Painter.initialize(areaWidth, areaHeight);
        canvas = new ShoalsCanvas(this);
        // Starts unpaused, with stepMode 0 and no delay.
        stepMode = 0;

        delayMs = 0;
        // Both branches choose quality 2; only showExhaust depends on compactMode, and exhaustBox
        // takes its initial state from it.
        if (compactMode)
        {
            showExhaust = false;
            qualityLevel = 2;
        }
        else
        {
            showExhaust = true;
            qualityLevel = 2;
        }

        settingsPanel = new Panel();
        settingsPanel.setLayout(new GridLayout(0, 1, 0, 0));
        topPanel = new Panel();
        bottomPanel = new Panel();
        bottomPanel.setLayout(new GridLayout(1, 0, 0, 0));
        unitCountRow = new Panel();
        linkCountRow = new Panel();
        doubleBufferRow = new Panel();
        oAlgorithmRow = new Panel();
        biasRow = new Panel();
        exhaustRow = new Panel();
        linksRow = new Panel();
        delayRow = new Panel();
        frictionRow = new Panel();
        speedRow = new Panel();
        likeRow = new Panel();
        sizeBarRow = new Panel();
        size2Row = new Panel();
        gravityRow = new Panel();
        followRow = new Panel();
        exciteRow = new Panel();
        showRow = new Panel();
        leftClickRow = new Panel();
        rightClickRow = new Panel();
        colourRow = new Panel();
        sizeRow = new Panel();
        eRow = new Panel();
        andRow = new Panel();
        linkStyleRow = new Panel();
        qualityRow = new Panel();
        creatureRow = new Panel();
        useRow = new Panel();
        generationRow = new Panel();
        timeRow = new Panel();
        addRow = new Panel();
        restartRow = new Panel();
        stepRow = new Panel();
        clearRow = new Panel();
        pausedRow = new Panel();
        controlsRow = new Panel();
        collisionRow = new Panel();
        leftPanel = new Panel();
        spareRowA = new Panel();
        spareRowB = new Panel();
        spareRowC = new Panel();
        setBackground(Color.black);
        topPanel.setBackground(highlightColour);
        settingsPanel.setBackground(Color.lightGray);
        bottomPanel.setBackground(Color.lightGray);
        unusedChoice = new ChoiceMenu(this);

        unitCountRow.setBackground(panelBackground);
        unitCountRow.setLayout(new BorderLayout(0, 8));
        unitCountRow.add("West", new Label("N:", Label.RIGHT));
        // An AWT Scrollbar's highest value is its maximum minus the visible amount, so 1000 + 100
        // with a visible amount of 100 gives a range of 0..1000. The other sliders follow the same
        // pattern.
        unitCountScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 100, 0, 1000 + 100);
        unitCountScrollbar.addAdjustmentListener(this);
        unitCountRow.add("Center", unitCountScrollbar);
        unitCountLabel = new Label("XXX", Label.LEFT);
        unitCountRow.add("East", unitCountLabel);

        linkCountRow.setBackground(panelBackground);
        linkCountRow.setLayout(new BorderLayout(0, 8));
        linkCountRow.add("West", new Label("N(2):", Label.RIGHT));
        linkCountScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 100, 0, 1000 + 100);
        linkCountScrollbar.addAdjustmentListener(this);
        linkCountRow.add("Center", linkCountScrollbar);
        linkCountLabel = new Label("XXX", Label.LEFT);
        linkCountRow.add("East", linkCountLabel);
        // Run after both count labels exist, since the update methods write to them; it moves both
        // sliders to GameWorld's current counts.
        refreshCountSliders();

        doubleBufferRow.setBackground(panelBackground);
        doubleBufferBox = new Checkbox("Double buffering");
        doubleBufferBox.addItemListener(this);
        doubleBufferRow.add(doubleBufferBox);
        oAlgorithmBox = new Checkbox("Use O(n^2) algorithm");
        oAlgorithmBox.addItemListener(this);
        oAlgorithmRow.add(oAlgorithmBox);

        biasRow.setLayout(new BorderLayout(0, 8));
        biasRow.add("West", new Label("Bias:", Label.RIGHT));
        // Range -180..180. The listener maps the value to headingBias as value * 16 / 180 with
        // integer division, so 180 gives 16, 100 gives 8 and -100 gives -8.
        biasScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 90, -180, 180 + 90);
        biasScrollbar.addAdjustmentListener(this);
        biasRow.add("Center", biasScrollbar);
        biasLabel = new Label("  0", Label.LEFT);
        biasRow.add("East", biasLabel);

        leftPanel.setLayout(new BorderLayout(0, 8));
        // Vertical slider starting at 1000 with range 0..1000; its value is written straight to
        // GameWorld.floorLevel.
        floorScrollbar = new Scrollbar(Scrollbar.VERTICAL, 1000, 50, 0, 1000 + 50);
        floorScrollbar.addAdjustmentListener(this);
        leftPanel.add("Center", floorScrollbar);

        // Checkboxes start from the booleans they control, because itemStateChanged flips each
        // field instead of reading the box.
        exhaustBox = new Checkbox("Show exhaust", null, showExhaust);
        exhaustBox.addItemListener(this);
        exhaustRow.add(exhaustBox);

        linksRow.setBackground(panelBackground);
        linksBox = new Checkbox("Active links", null, showActiveLinks);
        linksBox.addItemListener(this);
        linksRow.add(linksBox);

        collisionRow.setBackground(panelBackground);
        collisionsBox = new Checkbox("Detect collisions", null, true);
        collisionsBox.addItemListener(this);
        collisionRow.add(collisionsBox);

        CheckboxGroup radioGroup = new CheckboxGroup();
        radioShortBox = new Checkbox("", radioGroup, true);
        radioShortBox.addItemListener(this);
        radioLongBox = new Checkbox("", radioGroup, true);
        radioLongBox.addItemListener(this);

        showRow.add(new Label("Show", Label.RIGHT));
        frameRateChoice = new ChoiceMenu(this);
        // Option values are masks for run's frame test: 1 shows every second frame, 7 every eighth
        // and 31 one frame in thirty-two.
        frameRateChoice.addOption("every frame", 0);
        frameRateChoice.addOption("every other frame", 1);
        frameRateChoice.addOption("one frame in four", 3);
        frameRateChoice.addOption("one frame in eight", 7);
        frameRateChoice.addOption("frames rarely", 15);
        frameRateChoice.addOption("very few frames", 31);
        frameRateChoice.choice.select(frameRateChoice.indexFor(frameSkip));
        showRow.add(frameRateChoice.choice);

        leftClickRow.setBackground(panelBackground);
        leftClickRow.add(new Label("Left-click to", Label.RIGHT));
        leftClickChoice = new ChoiceMenu(this);
        // Both click menus list the same labels with the same TOOL_ values, so itemStateChanged
        // tells them apart by the event's source.
        leftClickChoice.addOption("kill all", TOOL_KILLALL);
        leftClickChoice.addOption("kill", TOOL_KILL);
        leftClickChoice.addOption("select", TOOL_SELECT);
        leftClickChoice.addOption("delete", TOOL_DELETE);
        leftClickChoice.addOption("grow", TOOL_GROW);
        leftClickChoice.addOption("shrink", TOOL_SHRINK);
        leftClickChoice.addOption("link", TOOL_LINK);
        leftClickChoice.addOption("unlink", TOOL_UNLINK);
        leftClickChoice.addOption("clone", TOOL_CLONE);
        leftClickChoice.addOption("follow", TOOL_FOLLOW);
        leftClickChoice.addOption("fear", TOOL_FEAR);
        leftClickChoice.addOption("ignore", TOOL_IGNORE);
        leftClickChoice.addOption("sight", TOOL_SIGHT);
        leftClickChoice.addOption("blind", TOOL_BLIND);
        leftClickChoice.addOption("freeze", TOOL_FREEZE);
        leftClickChoice.addOption("melt", TOOL_MELT);
        leftClickChoice.addOption("drag", TOOL_DRAG);
        leftClickChoice.addOption("don't drag", TOOL_UNDRAG);
        leftClickChoice.addOption("read colour", TOOL_READCOLOUR);
        leftClickChoice.addOption("set colour", TOOL_SETCOLOUR);
        leftClickChoice.addOption("unlink all", TOOL_UNLINKALL);
        leftClickChoice.choice.select(leftClickChoice.indexFor(leftTool));
        leftClickRow.add(leftClickChoice.choice);

        rightClickRow.setBackground(panelBackground);
        rightClickRow.add(new Label("Right-click to", Label.RIGHT));
        rightClickChoice = new ChoiceMenu(this);
        rightClickChoice.addOption("kill all", TOOL_KILLALL);
        rightClickChoice.addOption("kill", TOOL_KILL);
        rightClickChoice.addOption("select", TOOL_SELECT);
        rightClickChoice.addOption("delete", TOOL_DELETE);
        rightClickChoice.addOption("grow", TOOL_GROW);
        rightClickChoice.addOption("shrink", TOOL_SHRINK);
        rightClickChoice.addOption("link", TOOL_LINK);
        rightClickChoice.addOption("unlink", TOOL_UNLINK);
        rightClickChoice.addOption("clone", TOOL_CLONE);
        rightClickChoice.addOption("follow", TOOL_FOLLOW);
        rightClickChoice.addOption("fear", TOOL_FEAR);
        rightClickChoice.addOption("ignore", TOOL_IGNORE);
        rightClickChoice.addOption("sight", TOOL_SIGHT);
        rightClickChoice.addOption("blind", TOOL_BLIND);
        rightClickChoice.addOption("freeze", TOOL_FREEZE);
        rightClickChoice.addOption("melt", TOOL_MELT);
        rightClickChoice.addOption("drag", TOOL_DRAG);
        rightClickChoice.addOption("don't drag", TOOL_UNDRAG);
        rightClickChoice.addOption("read colour", TOOL_READCOLOUR);
        rightClickChoice.addOption("set colour", TOOL_SETCOLOUR);
        rightClickChoice.addOption("unlink all", TOOL_UNLINKALL);
        rightClickChoice.choice.select(rightClickChoice.indexFor(rightTool));
        rightClickRow.add(rightClickChoice.choice);

        colourRow.add(new Label("Colour:", Label.RIGHT));
        // Each edit row has a read-only source field, a > button that copies it into the editable
        // field, and a Set button that applies the editable value to the current pick.
        colourSourceField = new TextField("0", 2);
        colourSourceField.setColumns(2);
        colourSourceField.setEditable(false);
        colourRow.add(colourSourceField);
        colourFixButton = new Button(">");
        colourFixButton.setActionCommand("COLOURFIX");
        colourFixButton.addActionListener(this);
        colourRow.add(colourFixButton);
        colourField = new TextField("511", 2);
        colourField.setColumns(2);
        colourRow.add(colourField);
        setColourButton = new Button("Set");
        setColourButton.setActionCommand("COLOURSET");
        setColourButton.addActionListener(this);
        colourRow.add(setColourButton);

        sizeRow.add(new Label("Size:", Label.RIGHT));
        sizeSourceField = new TextField("0", 3);
        sizeSourceField.setColumns(2);
        sizeSourceField.setEditable(false);
        sizeRow.add(sizeSourceField);
        sizeFixButton = new Button(">");
        sizeFixButton.setActionCommand("SIZEFIX");
        sizeFixButton.addActionListener(this);
        sizeRow.add(sizeFixButton);
        sizeField = new TextField("100", 3);
        sizeField.setColumns(2);
        sizeRow.add(sizeField);
        setSizeButton = new Button("Set");
        setSizeButton.setActionCommand("SIZESET");
        setSizeButton.addActionListener(this);
        sizeRow.add(setSizeButton);

        eRow.add(new Label("E:", Label.RIGHT));
        eSourceField = new TextField("0", 3);
        eSourceField.setColumns(2);
        eSourceField.setEditable(false);
        eRow.add(eSourceField);
        eFixButton = new Button(">");
        eFixButton.setActionCommand("EFIX");
        eFixButton.addActionListener(this);
        eRow.add(eFixButton);
        eField = new TextField("100", 3);
        eField.setColumns(2);
        eRow.add(eField);
        setEButton = new Button("Set");
        setEButton.setActionCommand("ESET");
        setEButton.addActionListener(this);
        eRow.add(setEButton);

        linkStyleRow.add(new Label("Links are", Label.RIGHT));
        linkStyleChoice = new ChoiceMenu(this);
        // Option values go straight into Spring.drawMode. "invisible" is 0 and sits last in the
        // menu.
        linkStyleChoice.addOption("solid", 1);
        linkStyleChoice.addOption("dotted", 2);
        linkStyleChoice.addOption("a dot", 3);
        linkStyleChoice.addOption("bleached", 4);
        linkStyleChoice.addOption("invisible", 0);
        linkStyleChoice.choice.select(linkStyleChoice.indexFor(Spring.drawMode));
        linkStyleRow.add(linkStyleChoice.choice);

        CheckboxGroup radioGroupB = new CheckboxGroup();
        andRow.add(new Label("...and...", Label.RIGHT));
        // Radio pair in one group. short queues CMD_LINKLENGTH with 1 and long with 0, and the
        // drained value becomes Spring.physicsMode.
        shortLinkBox = new Checkbox("short", radioGroupB, true);
        shortLinkBox.addItemListener(this);
        longLinkBox = new Checkbox("long", radioGroupB, false);
        longLinkBox.addItemListener(this);
        andRow.add(shortLinkBox);
        andRow.add(longLinkBox);

        delayRow.setBackground(panelBackground);
        delayRow.add(new Label("Delay:", Label.RIGHT));
        delayChoice = new ChoiceMenu(this);
        // Values are the milliseconds run sleeps after each shown frame.
        delayChoice.addOption("0", 0);
        delayChoice.addOption("1", 1);
        delayChoice.addOption("2", 2);
        delayChoice.addOption("5", 5);
        delayChoice.addOption("10", 10);
        delayChoice.addOption("20", 20);
        delayChoice.addOption("50", 50);
        delayChoice.addOption("100", 100);
        delayChoice.addOption("200", 200);
        delayChoice.addOption("512", 512);
        delayChoice.choice.select(delayChoice.indexFor(delayMs));
        delayRow.add(delayChoice.choice);

        spareRowA.setBackground(panelBackground);

        spareRowB.setBackground(panelBackground);

        spareRowC.setBackground(panelBackground);

        frictionRow.setLayout(new BorderLayout(0, 8));
        frictionRow.add("West", new Label("Friction:", Label.RIGHT));
        // Range 0..256. The listener writes the value to Particle2.friction unchanged.
        frictionScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 100, 0, 256 + 100);
        frictionScrollbar.addAdjustmentListener(this);
        frictionRow.add("Center", frictionScrollbar);
        frictionLabel = new Label("12", Label.LEFT);
        frictionRow.add("East", frictionLabel);
        // Placed after frictionLabel exists; it moves the slider and label to Particle2.friction.
        updateFrictionScrollbar();

        speedRow.setBackground(panelBackground);
        speedRow.setLayout(new BorderLayout(0, 8));
        speedRow.add("West", new Label("Speed:", Label.RIGHT));
        // The slider shows maxSpeed >> 5 in 0..192. The listener shifts back, so 10 sets 320, and
        // the low five bits of the old maxSpeed are not kept.
        speedScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, Particle2.maxSpeed >> 5, 64, 0, 64 + 192);
        speedScrollbar.addAdjustmentListener(this);
        speedRow.add("Center", speedScrollbar);
        speedLabel = new Label("" + (Particle2.maxSpeed >> 5), Label.LEFT);
        speedRow.add("East", speedLabel);

        exciteRow.setBackground(panelBackground);
        exciteRow.setLayout(new BorderLayout(0, 8));
        exciteRow.add("West", new Label("Excite:", Label.RIGHT));
        // Range 0..99, showing pushBias >> 6. The listener writes value << 6, so 3 gives 192.
        exciteScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, (GameWorld.pushBias >> 6), 10, 0, 99 + 10);
        exciteScrollbar.addAdjustmentListener(this);
        exciteRow.add("Center", exciteScrollbar);
        exciteLabel = new Label("" + (GameWorld.pushBias >> 6), Label.LEFT);
        exciteRow.add("East", exciteLabel);

        likeRow.setLayout(new BorderLayout(0, 8));
        likeRow.add("West", new Label("Like:", Label.RIGHT));
        // thrustForce is the slider value shifted left by 8. The range is 0..500, so 64 means
        // 16384.
        likeScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 100, 0, 500 + 100);
        likeScrollbar.addAdjustmentListener(this);
        likeRow.add("Center", likeScrollbar);
        likeLabel = new Label("64", Label.LEFT);
        likeRow.add("East", likeLabel);
        updateLikeScrollbar();

        sizeBarRow.setLayout(new BorderLayout(0, 8));
        sizeBarRow.add("West", new Label("Size:", Label.RIGHT));
        // Unit size slider, 2..50. It starts at 20 until updateSizeControls moves it to
        // GameWorld.unitSize.
        sizeScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 20, 20, 2, 50 + 20);
        sizeScrollbar.addAdjustmentListener(this);
        sizeBarRow.add("Center", sizeScrollbar);
        sizeValueLabel = new Label("XX", Label.LEFT);
        sizeBarRow.add("East", sizeValueLabel);

        size2Row.setLayout(new BorderLayout(0, 8));
        size2Row.add("West", new Label("Size(2):", Label.RIGHT));
        // Link size slider, 2..400. The listener passes its value to GameWorld.setLinkSize.
        size2Scrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 40, 110, 2, 400 + 110);
        size2Scrollbar.addAdjustmentListener(this);
        size2Row.add("Center", size2Scrollbar);
        size2ValueLabel = new Label("XXX", Label.LEFT);
        size2Row.add("East", size2ValueLabel);
        // Called once both size labels exist.
        updateSizeControls();

        gravityRow.setBackground(panelBackground);
        gravityRow.setLayout(new BorderLayout(0, 8));
        gravityRow.add("West", new Label("Gravity:", Label.RIGHT));
        // Range 0..500, starting at 10 while its label shows GameWorld.driftStep. The listener
        // writes the value straight into driftStep.
        gravityScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 10, 80, 0, 500 + 80);
        gravityScrollbar.addAdjustmentListener(this);
        gravityRow.add("Center", gravityScrollbar);
        gravityLabel = new Label("" + GameWorld.driftStep, Label.LEFT);
        gravityRow.add("East", gravityLabel);

        followRow.setBackground(panelBackground);
        followRow.setLayout(new BorderLayout(0, 8));
        followRow.add("West", new Label("Follow:", Label.RIGHT));
        // Range 0..500. updateFollowScrollbar then moves it and its "192" label to
        // GameWorld.steerStep.
        followScrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 80, 0, 500 + 80);
        followScrollbar.addAdjustmentListener(this);
        followRow.add("Center", followScrollbar);
        followLabel = new Label("192", Label.LEFT);
        followRow.add("East", followLabel);
        updateFollowScrollbar();

        qualityRow.setBackground(panelBackground);
        qualityRow.add(new Label("Quality:", Label.RIGHT));
        qualityChoice = new ChoiceMenu(this);
        // The menu order does not follow value order (terrible is 4, abysmal is 3), so selection
        // goes by value through indexFor.
        qualityChoice.addOption("best", 0);
        qualityChoice.addOption("medium", 1);
        qualityChoice.addOption("poor", 2);
        qualityChoice.addOption("terrible", 4);
        qualityChoice.addOption("abysmal", 3);
        qualityChoice.choice.select(qualityChoice.indexFor(qualityLevel));
        qualityRow.add(qualityChoice.choice);

        // No action command is set, so AWT reports the label "Add", which actionPerformed matches.
        // Restart, Clear and Step work the same way.
        addButton = new Button("Add");
        addButton.addActionListener(this);
        addButton.setFont(buttonFont);
        addRow.setLayout(new BorderLayout(0, 0));
        addRow.add(addButton);

        creatureTypeChoice = new ChoiceMenu(this);
        // Values are not in menu order; creatureType is stored as the value, not the position.
        creatureTypeChoice.addOption("footballers", 2);
        creatureTypeChoice.addOption("snakes", 0);
        creatureTypeChoice.addOption("tadpoles", 4);
        creatureTypeChoice.addOption("worms", 1);
        creatureTypeChoice.addOption("amoebas", 3);
        creatureTypeChoice.addOption("bacteria", 5);
        creatureTypeChoice.addOption("spiders", 7);
        creatureTypeChoice.addOption("plants", 6);
        creatureTypeChoice.addOption("spiney", 8);
        creatureTypeChoice.choice.select(creatureTypeChoice.indexFor(creatureType));
        creatureRow.add(creatureTypeChoice.choice);

        useRow.add(new Label("Use", Label.RIGHT));
        brushChoice = new ChoiceMenu(this);
        brushChoice.addOption("a pencil", 0);
        brushChoice.addOption("a brush", 1);
        brushChoice.addOption("a toothbrush", 2);
        brushChoice.addOption("an aerosol", 3);
        brushChoice.addOption("potato printing", 4);
        brushChoice.choice.select(brushChoice.indexFor(brushMode));
        useRow.add(brushChoice.choice);

        generationRow.add(new Label("Generation:", Label.RIGHT));
        generationLabel = new Label("0       ", Label.LEFT);
        generationRow.add(generationLabel);

        timeRow.add(new Label("Time/gen:", Label.RIGHT));
        timeLabel = new Label("0  ", Label.LEFT);
        timeRow.add(timeLabel);

        sizeLabel = new Label("size:", Label.RIGHT);

        stepButton = new Button("Step");
        stepButton.addActionListener(this);
        stepButton.setFont(buttonFont);
        stepRow.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
        stepRow.add(stepButton);
        stepCountField = new TextField("1", 0);
        stepRow.add(sizeLabel);
        stepRow.add(stepCountField);

        pausedBox = new Checkbox("Paused");
        pausedBox.addItemListener(this);
        pausedRow.add(pausedBox);

        controlsRow.setBackground(panelBackground);
        controlsBox = new Checkbox("Controls");
        controlsBox.addItemListener(this);
        // The box starts equal to showControls, since CMD_SHOWCONTROLS flips the field instead of
        // reading the box.
        controlsBox.setState(showControls);
        controlsRow.add(controlsBox);

        restartButton = new Button("Restart");
        restartButton.addActionListener(this);
        restartButton.setFont(buttonFont);
        restartButton.setForeground(Color.red);
        restartRow.setLayout(new BorderLayout(0, 0));
        restartRow.add(restartButton);

        clearButton = new Button("Clear");
        clearButton.addActionListener(this);
        clearButton.setFont(buttonFont);
        clearButton.setForeground(Color.red);
        clearRow.setLayout(new BorderLayout(0, 0));
        clearRow.add(clearButton);

        // Moves the speed slider and label to Particle2.maxSpeed again once all rows are built.
        updateSpeedScrollbar();
        // Canvas in the centre, the floor slider on the West, the settings column on the East and
        // the button row at the bottom.
        setLayout(new BorderLayout(0, 0));
        add("South", bottomPanel);
        add("East", settingsPanel);
        add("West", leftPanel);
        add("Center", canvas);
        settingsPanel.add(unitCountRow);
        settingsPanel.add(linkCountRow);
        settingsPanel.add(sizeBarRow);
        settingsPanel.add(size2Row);
        settingsPanel.add(speedRow);
        settingsPanel.add(frictionRow);
        settingsPanel.add(gravityRow);
        settingsPanel.add(exciteRow);
        if (!compactMode)
        {
            settingsPanel.add(likeRow);
            settingsPanel.add(followRow);
            settingsPanel.add(biasRow);
        }
        settingsPanel.add(showRow);
        settingsPanel.add(qualityRow);
        settingsPanel.add(linkStyleRow);
        settingsPanel.add(andRow);
        settingsPanel.add(delayRow);
        settingsPanel.add(useRow);
        settingsPanel.add(leftClickRow);
        settingsPanel.add(rightClickRow);
        settingsPanel.add(colourRow);
        settingsPanel.add(sizeRow);
        settingsPanel.add(eRow);
        settingsPanel.add(collisionRow);
        settingsPanel.add(oAlgorithmRow);
        settingsPanel.add(doubleBufferRow);
        if (!compactMode)
        {
            settingsPanel.add(exhaustRow);
            settingsPanel.add(linksRow);
        }

        bottomPanel.add(stepRow);
        bottomPanel.add(pausedRow);
        bottomPanel.add(creatureRow);
        bottomPanel.add(addRow);
        bottomPanel.add(clearRow);
        bottomPanel.add(restartRow);
        bottomPanel.add(controlsRow);
        // stepMode is 0 here, so Step starts disabled.
        updateStepButton();

        // The pool is filled before the runner thread starts; queueCommand writes into these
        // objects and never allocates.
        commands = new Command[COMMAND_COUNT];
        for (int i = 0; i < COMMAND_COUNT; ++i)
            commands[i] = new Command(0, 0, 0);

        // The world is reset before refreshAllControls, so the sliders show the fresh world
        // values.
        Painter.resetSimulation();
        refreshAllControls();
        canvas.rebuildBuffer();
        // Started after every control and the command pool exist; the thread is kept in the
        // volatile runnerThread field.
        runnerThread = new Thread(this);
        runnerThread.start();

        // main sets standaloneMode, so only a run from main resizes the applet here.
        if (standaloneMode != 0)
        {
            resize(320, 512);
        }

        // Runs last; failures are logged and do not stop the applet.
        initCodeBase();
    }

    /**
     * Brings both count sliders and labels to GameWorld's counts. applyBrushAt calls it after each
     * stamp, because tools can remove units.
     */
    static public void refreshCountSliders()
    {
        updateUnitCountScrollbar();
        updateLinkCountScrollbar();
    }

    static public void updateUnitCountScrollbar()
    {
        // Scrollbar.setValue clamps to the slider's range, so a count of 1200 puts the slider at
        // 1000 while the label still reads 1200.
        unitCountScrollbar.setValue(GameWorld.unitCount);
        unitCountLabel.setText("" + GameWorld.unitCount);
    }

    static public void updateLinkCountScrollbar()
    {
        linkCountScrollbar.setValue(GameWorld.linkCount);
        linkCountLabel.setText("" + GameWorld.linkCount);
    }

    static public void updateSizeControls()
    {
        updateSizeScrollbar();
        updateSize2Scrollbar();
    }

    static public void updateSizeScrollbar()
    {
        sizeScrollbar.setValue(GameWorld.unitSize);
        sizeValueLabel.setText("" + GameWorld.unitSize);
    }

    static public void updateSize2Scrollbar()
    {
        size2Scrollbar.setValue(GameWorld.linkSize);
        size2ValueLabel.setText("" + GameWorld.linkSize);
    }

    static public void updateFollowScrollbar()
    {
        // Mirrors GameWorld.steerStep unchanged, the inverse of the listener's direct write.
        followScrollbar.setValue(GameWorld.steerStep);
        followLabel.setText("" + GameWorld.steerStep);
    }

    /**
     * Inverse of the listener's shift by 8; the low 8 bits of thrustForce are not shown.
     */
    static public void updateLikeScrollbar()
    {
        likeScrollbar.setValue(GameWorld.thrustForce >> 8);
        likeLabel.setText("" + (GameWorld.thrustForce >> 8));
    }

    static public void updateSpeedScrollbar()
    {
        // Shows maxSpeed >> 5; a maxSpeed of 4096 shows 128.
        speedScrollbar.setValue(Particle2.maxSpeed >> 5);
        speedLabel.setText("" + (Particle2.maxSpeed >> 5));
    }

    static public void updateExciteScrollbar()
    {
        // Shows pushBias >> 6; a pushBias of 640 shows 10.
        exciteScrollbar.setValue(GameWorld.pushBias >> 6);
        exciteLabel.setText("" + (GameWorld.pushBias >> 6));
    }

    static public void updateFrictionScrollbar()
    {
        frictionScrollbar.setValue(Particle2.friction);
        frictionLabel.setText("" + Particle2.friction);
    }

    /**
     * Syncs the sliders that mirror world values after a reset, clear, add or resize, and asks
     * Painter for a redraw.
     */
    static public void refreshAllControls()
    {
        refreshCountSliders();
        updateSizeControls();
        updateFollowScrollbar();
        updateLikeScrollbar();
        updateSpeedScrollbar();
        updateFrictionScrollbar();
        updateExciteScrollbar();
        Painter.needsRedraw = true;
    }

    /**
     * Sets ShoalsParser.base to the applet's code base. If that throws, it falls back to a fixed
     * file URL, and if building that URL fails the error is logged and base is left as it was.
     */
    public final void initCodeBase()
    {
        try
        {
            // getCodeBase depends on the applet's context, which a run started from main may not
            // supply; any exception leads to the fallback.
            ShoalsParser.base = getCodeBase();
        }
        catch (Exception e1)
        {
            try
            {
                ShoalsParser.base =
                        new URL("file:/C:/Documents/Java/packing/");
            }
            catch (Exception e2)
            {
                logMessage("TT_Error: " + e2.toString());
            }
        }
    }

    /**
     * Volatile so that a reference stored by start is seen by other threads.
     */
    static public volatile Thread runnerThread;

    /**
     * Runner loop: it ticks Painter, counts down a step run, drains commands and paints offscreen
     * when double buffered, and repaints on the frames frameSkip selects. It ends after the pass
     * in which CMD_STOP is drained.
     */
    public final void run()
    {
        runState = MODE_RUN;
        while (runState == MODE_RUN)
        {
            Painter.tick();
            // With stepMode 0 and stepsRemaining N, beginStep runs on the Nth tick. Zero or
            // negative counts are not counted down here. The count is taken under the lock that
            // processCommands holds, so a Cancel's reset to 0 is not overwritten.
            synchronized (Shoals.class)
            {
                if (stepMode == 0 && stepsRemaining > 0)
                {
                    if (--stepsRemaining == 0)
                        beginStep();
                }
            }
            // When double buffered, queued commands are applied just before the offscreen frame is
            // drawn on this thread, so they land between frames.
            if (Painter.doubleBuffered)
            {
                if (commandCount != 0)
                {
                    processCommands();
                }
                Painter.paintFrame(ShoalsCanvas.offGraphics);
            }
            // A frame is shown when the mask test passes; while stepMode is nonzero every pass
            // repaints. With frameSkip 7, frames 0, 8, 16 and so on are shown.
            if ((Painter.frameCount & frameSkip) == 0 || stepMode != 0)
            {
                canvas.repaint();
                if (delayMs > 0)
                {
                    try
                    {
                        // The delay is slept only on shown frames, so skipped frames run at full
                        // speed. An interrupt ends the sleep early and is ignored.
                        Thread.sleep(delayMs);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                Thread.yield();
            }
        }
        Thread.yield();
    }

    /**
     * Ends a step run: it zeroes the count, sets stepMode to 1, re-enables the run controls and
     * puts back the "Step" label, which also restores the action command actionPerformed matches.
     */
    static public final void beginStep()
    {
        stepsRemaining = 0;
        stepMode = 1;
        updateRunButtons();
        stepButton.setLabel("Step");
    }

    /**
     * Queues CMD_STOP so the runner loop exits at the next drain, then removes every component
     * from the applet.
     */
    public final void stop()
    {
        queueCommand(CMD_STOP, 0, 0);
        removeAll();
    }

    // Applies the commands queued by the AWT listeners on the runner thread.
    static public final synchronized void processCommands()
    {
        // Entries run in the order they were queued.
        for (int i = 0; i < commandCount; i++)
        {
            switch (commands[i].kind)
            {
                case CMD_CLICK:
                    applyClickTools(commands[i].arg1, commands[i].arg2);
                    break;
                case CMD_MOVE:
                    applyMoveAt(commands[i].arg1, commands[i].arg2);
                    break;
                case CMD_POSITION:
                {
                    // Records the pointer position only; no tool runs.
                    Shoals.lastX = commands[i].arg1;
                    Shoals.lastY = commands[i].arg2;
                    break;
                }
                case CMD_RELEASE:
                    releaseToolAt(commands[i].arg1, commands[i].arg2);
                    break;
                case CMD_REPEAT:
                    repeatClickTools(commands[i].arg1, commands[i].arg2);
                    break;
                case CMD_CLEAR:
                    // Resets the world through Painter.resetState, then resyncs the sliders to the
                    // new values.
                    Painter.resetState();
                    refreshAllControls();
                    break;
                case CMD_STEP:
                    // A count of "5" unbuffered becomes 6 ticks, because one is added. Empty
                    // or unparsable text gives 1.
                    stepMode = 0;
                    // With stepMode 0, updateRunButtons greys out Paused, Restart, Add and Clear,
                    // and the relabelled button queues CMD_STOPSTEP on its next press.
                    updateRunButtons();
                    stepButton.setLabel("Cancel");
                    try
                    {
                        stepsRemaining = Integer.parseInt(stepCountField
                                .getText());
                        if (!Painter.doubleBuffered)
                            stepsRemaining += 1;
                    }
                    catch (Exception e0)
                    {
                        stepsRemaining = 1;
                    }
                    break;
                case CMD_PAUSE:
                    // XOR with 1 toggles between 0 and 1, and updateStepButton then enables Step
                    // only while paused at 1.
                    stepMode ^= 1;
                    updateStepButton();
                    break;
                case CMD_STOP:
                    runState = MODE_STOP;
                    break;
                case CMD_ADD:
                    // Painter.resetPartial runs in place of a full reset, and the controls are
                    // resynced afterwards.
                    Painter.resetPartial();
                    refreshAllControls();
                    break;
                case CMD_STOPSTEP:
                    // Ends the countdown at once through beginStep, as if the count had reached
                    // zero.
                    beginStep();
                    break;
                case CMD_RESIZE:
                    try
                    {
                        // Text that is not a number, or any other exception, sets 32 for that
                        // dimension alone; the other field is still parsed.
                        areaWidth = Integer.parseInt(widthField.getText());
                    }
                    catch (Exception e2)
                    {
                        areaWidth = 32;
                    }
                    try
                    {
                        areaHeight = Integer.parseInt(heightField.getText());
                    }
                    catch (Exception e2)
                    {
                        areaHeight = 32;
                    }
                    applyAreaResize();
                    break;
                case CMD_NEWCREATURECOUNT:
                {
                    // The requested count is stored as a target and applied by
                    // GameWorld.syncUnitCount; the label shows the target.
                    GameWorld.targetUnitCount = commands[i].arg1;
                    GameWorld.syncUnitCount();
                    unitCountLabel.setText("" + GameWorld.targetUnitCount);
                    Painter.needsRedraw = true;
                    break;
                }
                case CMD_NEWLINKCOUNT:
                {
                    // Same pattern as the unit count, for links through GameWorld.syncLinkCount.
                    GameWorld.targetLinkCount = commands[i].arg1;
                    GameWorld.syncLinkCount();
                    linkCountLabel.setText("" + GameWorld.targetLinkCount);
                    Painter.needsRedraw = true;
                    break;
                }
                // Toggles Painter.doubleBuffered and rebuilds the offscreen graphics. A lastWidth
                // of -1 matches no component width, so the canvas rechecks its size.
                case CMD_DOUBLEBUFFER:
                {
                    Painter.doubleBuffered = !Painter.doubleBuffered;
                    Painter.needsRedraw = true;
                    ShoalsCanvas.createOffscreenGraphics();
                    ShoalsCanvas.lastWidth = -1;
                    break;
                }
                case CMD_RESTART:
                    // Full world reset, followed by resyncing every slider.
                    Painter.resetSimulation();
                    refreshAllControls();
                    break;
                case CMD_NEWSIZE:
                {
                    // A value of 200 gives a 200 by 200 area.
                    areaWidth = commands[i].arg1;
                    areaHeight = areaWidth;
                    applyAreaResize();
                    break;
                }
                case CMD_SHOWCONTROLS:
                {
                    // Flipping first and then testing the new value keeps the field and the
                    // panel's presence in step: true adds the panel on the East, false removes it.
                    showControls = !showControls;
                    if (showControls)
                        applet.add("East", settingsPanel);
                    else
                        applet.remove(settingsPanel);
                    break;
                }
                case CMD_LINKLENGTH:
                {
                    // 1 comes from the short radio box and 0 from the long one.
                    Spring.physicsMode = commands[i].arg1;
                    Painter.needsRedraw = true;
                    break;
                }
            }
        }
        // Cleared only after every entry has run. The requeued click then lands in slot 0 for the
        // next drain. Both methods lock the class, so a listener queueing meanwhile waits.
        commandCount = 0;
        if (needsMoveUpdate)
            queueCommand(CMD_CLICK, lastX, lastY);
    }

    /**
     * Callers set areaWidth and areaHeight first. This makes the canvas recheck its size and
     * resyncs the controls.
     */
    static public final void applyAreaResize()
    {
        ShoalsCanvas.lastWidth = -1;
        refreshAllControls();
    }

    /**
     * Appends one command under the class lock. When all COMMAND_COUNT slots are pending the
     * command is dropped silently, so a 33rd slider event between two drains is lost.
     */
    static public final synchronized void queueCommand(int kind, int arg1, int arg2)
    {
        if (commandCount < COMMAND_COUNT)
        {
            commands[commandCount].kind = kind;
            commands[commandCount].arg1 = arg1;
            commands[commandCount].arg2 = arg2;
            commandCount++;
        }
    }

    /**
     * Runs on the AWT thread. The count sliders go through the queue; every other slider writes
     * its static field at once. Each source test is a separate if, but an event matches only one
     * of them.
     */
    public final void adjustmentValueChanged(AdjustmentEvent event)
    {
        if (event.getSource() == unitCountScrollbar)
            queueCommand(CMD_NEWCREATURECOUNT, event.getValue(), 0);
        if (event.getSource() == linkCountScrollbar)
            queueCommand(CMD_NEWLINKCOUNT, event.getValue(), 0);
        if (event.getSource() == biasScrollbar)
        {
            scrollValue = event.getValue();
            // Integer division truncates: 45 gives 720 / 180 = 4, and 50 also gives 4.
            Particle2.headingBias = scrollValue * 16 / 180;
            biasLabel.setText("" + scrollValue);
        }
        if (event.getSource() == floorScrollbar)
        {
            scrollValue = event.getValue();
            // Besides the redraw request, redrawFrames is set to 1 after each floor change.
            GameWorld.floorLevel = scrollValue;
            Painter.needsRedraw = true;
            Painter.redrawFrames = 1;
        }
        if (event.getSource() == frictionScrollbar)
        {
            scrollValue = event.getValue();
            Particle2.friction = scrollValue;
            frictionLabel.setText("" + scrollValue);
        }
        if (event.getSource() == speedScrollbar)
        {
            scrollValue = event.getValue();
            Particle2.maxSpeed = scrollValue << 5;
            speedLabel.setText("" + scrollValue);
        }
        if (event.getSource() == sizeScrollbar)
        {
            scrollValue = event.getValue();
            // The grid is rebuilt after the size change, and then a redraw is requested.
            GameWorld.setUnitSize(scrollValue);
            sizeValueLabel.setText("" + scrollValue);
            GameWorld.rebuildGrid();
            Painter.needsRedraw = true;
        }
        if (event.getSource() == size2Scrollbar)
        {
            scrollValue = event.getValue();
            GameWorld.setLinkSize(scrollValue);
            size2ValueLabel.setText("" + scrollValue);
            GameWorld.rebuildGrid();
            Painter.needsRedraw = true;
        }
        if (event.getSource() == gravityScrollbar)
        {
            scrollValue = event.getValue();
            // Written unchanged, with no scaling.
            GameWorld.driftStep = scrollValue;
            gravityLabel.setText("" + scrollValue);
        }
        if (event.getSource() == followScrollbar)
        {
            scrollValue = event.getValue();
            GameWorld.steerStep = scrollValue;
            followLabel.setText("" + scrollValue);
        }
        if (event.getSource() == likeScrollbar)
        {
            scrollValue = event.getValue();
            GameWorld.thrustForce = scrollValue << 8;
            likeLabel.setText("" + scrollValue);
        }
        if (event.getSource() == exciteScrollbar)
        {
            scrollValue = event.getValue();
            GameWorld.pushBias = scrollValue << 6;
            exciteLabel.setText("" + scrollValue);
        }
    }

    /**
     * Matches every ItemEvent by its item string. Each ChoiceMenu's valueFor gives -99 for a label
     * it does not hold, and checkbox events carry the checkbox's label. Boolean options are
     * flipped, not read, so they rely on starting equal to their box.
     */
    public final void itemStateChanged(ItemEvent event)
    {
        if (event != null)
            lastItem = (String) event.getItem();
        if (brushChoice.valueFor(lastItem) != -99)
            brushMode = brushChoice.valueFor(lastItem);
        if (unusedChoice.valueFor(lastItem) != -99)
            queueCommand(14, 0, 0);
        if (frameRateChoice.valueFor(lastItem) != -99)
        {
            frameSkip = frameRateChoice.valueFor(lastItem);
            Painter.needsRedraw = true;
        }
        if (creatureTypeChoice.valueFor(lastItem) != -99)
            creatureType = creatureTypeChoice.valueFor(lastItem);
        // The source test is needed because both click menus hold the same labels; without it a
        // left-menu choice would also set rightTool.
        if (leftClickChoice.valueFor(lastItem) != -99
                && event.getSource() == leftClickChoice.choice)
        {
            leftTool = leftClickChoice.valueFor(lastItem);
        }
        if (rightClickChoice.valueFor(lastItem) != -99
                && event.getSource() == rightClickChoice.choice)
        {
            rightTool = rightClickChoice.valueFor(lastItem);
        }
        // Delay labels are digit strings, and no other menu uses digit labels, so they cannot be
        // confused with another menu's items.
        if (delayChoice.valueFor(lastItem) != -99)
            delayMs = delayChoice.valueFor(lastItem);
        if (linkStyleChoice.valueFor(lastItem) != -99)
        {
            Spring.drawMode = linkStyleChoice.valueFor(lastItem);
            Painter.needsRedraw = true;
        }
        if (qualityChoice.valueFor(lastItem) != -99)
        {
            qualityLevel = qualityChoice.valueFor(lastItem);
            Painter.needsRedraw = true;
        }
        if (event.getSource() == pausedBox)
            queueCommand(CMD_PAUSE, 0, 0);
        if (event.getSource() == shortLinkBox)
            queueCommand(CMD_LINKLENGTH, 1, 0);
        if (event.getSource() == longLinkBox)
            queueCommand(CMD_LINKLENGTH, 0, 0);
        if (event.getSource() == controlsBox)
            queueCommand(CMD_SHOWCONTROLS, 0, 0);
        // These strings must match the checkbox labels given in start exactly, or the toggle never
        // fires.
        if (lastItem.equals("Double buffering"))
            queueCommand(CMD_DOUBLEBUFFER, 0, 0);
        if (lastItem.equals("Use O(n^2) algorithm"))
            useQuadraticAlgorithm = !useQuadraticAlgorithm;
        if (lastItem.equals("Show exhaust"))
        {
            showExhaust = !showExhaust;
            Painter.needsRedraw = true;
        }
        if (lastItem.equals("Active links"))
        {
            showActiveLinks = !showActiveLinks;
            Painter.needsRedraw = true;
        }
        if (lastItem.equals("Detect collisions"))
        {
            detectCollisions = !detectCollisions;
        }
    }

    /**
     * Buttons without an explicit action command report their label, so the Step button's command
     * follows its current text, "Step" or "Cancel". The edit-row buttons use the commands set in
     * start.
     */
    public final void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();
        Object source = event.getSource();
        if (command.equals("Restart"))
            queueCommand(CMD_RESTART, 0, 0);
        else if (command.equals("Add"))
            queueCommand(CMD_ADD, 0, 0);
        else if (command.equals("Clear"))
            queueCommand(CMD_CLEAR, 0, 0);
        else if (command.equals("Step"))
            queueCommand(CMD_STEP, 0, 0);
        else if (command.equals("Resize"))
            queueCommand(CMD_RESIZE, 0, 0);
        else if (command.equals("Cancel"))
            queueCommand(CMD_STOPSTEP, 0, 0);
        else if (command.equals("COLOURFIX"))
        {
            colourField.setText(colourSourceField.getText());
        }
        else if (command.equals("COLOURSET"))
        {
            // Both picks can be set at once, and each takes the parsed value. The parse is not
            // caught here, so text that is not a number throws before either one changes.
            if (pickedCentre != null)
            {
                pickedCentre.shade = Integer
                        .parseInt(colourField.getText());
                Painter.needsRedraw = true;
            }
            if (pickedSpring != null)
            {
                pickedSpring.alpha = Integer.parseInt(colourField
                        .getText());
                Painter.needsRedraw = true;
            }
        }
        else if (command.equals("SIZEFIX"))
        {
            sizeField.setText(sizeSourceField.getText());
        }
        else if (command.equals("SIZESET"))
        {
            // Parsed before the picks are checked. The value becomes the unit's size and the
            // spring's rest length alike.
            scrollValue = Integer.parseInt(sizeField.getText());
            if (pickedCentre != null)
            {
                pickedCentre.setSize(scrollValue);
                Painter.needsRedraw = true;
            }
            if (pickedSpring != null)
            {
                pickedSpring.setRestLength(scrollValue);
                Painter.needsRedraw = true;
            }
        }
        else if (command.equals("EFIX"))
        {
            eField.setText(eSourceField.getText());
        }
        else if (command.equals("ESET"))
        {
            // Only a picked spring takes the value, as its strength.
            scrollValue = Integer.parseInt(eField.getText());
            if (pickedSpring != null)
            {
                pickedSpring.setStrength(scrollValue);
                Painter.needsRedraw = true;
            }
        }
    }

    /**
     * Step is enabled when stepMode is nonzero and disabled while it is 0.
     */
    static public void updateStepButton()
    {
        boolean enable = stepMode != 0;
        stepButton.setEnabled(enable);
    }

    /**
     * The four controls are enabled when stepMode is nonzero, so they are greyed out from CMD_STEP
     * until beginStep ends the countdown.
     */
    static public void updateRunButtons()
    {
        boolean dimmed = stepMode != 0;
        pausedBox.setEnabled(dimmed);
        restartButton.setEnabled(dimmed);
        addButton.setEnabled(dimmed);
        clearButton.setEnabled(dimmed);
    }

    // Applies the brush at evenly spaced points between the two positions.
    static private final void drawLineTowards(int fromX, int fromY, int toX,
            int toY)
    {
        float cursorX, cursorY, dx, dy, step = 2.0f;
        dx = cursorX = fromX;
        dy = cursorY = fromY;
        // Larger divisors give fewer stamps along the same segment.
        switch (brushMode)
        {
            case 1:
                scrollValue = 4;
                break; // brush
            case 2:
                scrollValue = 16;
                break; // toothbrush
            case 3:
                scrollValue = 8;
                break; // aerosol
            case 4:
                scrollValue = 12;
                break; // potato printing
            default:
                scrollValue = 1;
                break; // pencil
        }
        // The base is (sqrt(...) + 2) / 256. A base at or below the per-brush divisor gets 2
        // added; a larger one is divided by it; the result is floored at 2. For a base of 40:
        // pencil (1) gives 40 stamps, toothbrush (16) gives 2.5, so 2 stamps. A base of 3 with
        // brush (4) gives 5.
        step = (MathUtil
                .sqrt((fromX - toX) * (fromX - toX) + (fromY - toY)
                        * (fromY - toY)) + 2) / 256;
        if (step <= scrollValue)
            step += 2;
        else
            step = step / scrollValue;
        if (step < 2)
            step = 2;
        // Per-stamp increments. Stamping starts at the from point and stops one increment short of
        // the to point: with step 4 from (0,0) to (8,0), stamps fall at x = 0, 2, 4 and 6.
        dx = (toX - fromX) / step;
        dy = (toY - fromY) / step;
        for (int i = 0; i < (int) step; i++)
        {
            Shoals.applyBrushAt((int) cursorX, (int) cursorY);
            cursorX += dx;
            cursorY += dy;
        }
    }

    /**
     * Acts only on a unit found at the point. Mode 1 removes the unit's sticks and then the unit;
     * modes 18 and 19 OR bits into its flags.
     */
    static private final void applyToolAt(int x, int y)
    {
        brushTarget = GameWorld.findUnitAt(x, y);
        if (brushTarget != null)
        {
            switch (toolMode)
            {
                case 1:
                {
                    removeLinks(brushTarget);
                    GameWorld.removeUnit(brushTarget);
                    break;
                }
                case 18:
                    // ORs in 255 minus randomSource.nextInt(32); if the call returns 5, the bits
                    // of 250 are set. Mode 19 adds 1 << 26 to the same value.
                    brushTarget.flags |= 255 - randomSource.nextInt(32);
                    break;
                case 19:
                    brushTarget.flags |= 255 - randomSource.nextInt(32) + (1 << 26);
                    break;
            }
        }
    }

    /**
     * Both tools can run on one event when both modifier bits are set. lastX and lastY are updated
     * only after the tools run, so line tools still see the previous point during this call.
     */
    static public void applyClickTools(int x, int y)
    {
        if ((ShoalsCanvas.modifiers & (1 << 4)) != 0)
            applyTool(x, y, leftTool);
        if ((ShoalsCanvas.modifiers & (1 << 2)) != 0)
            applyTool(x, y, rightTool);
        lastX = x;
        lastY = y;
    }

    static public void applyTool(int x, int y, int tool)
    {
        switch (tool)
        {
            case TOOL_DELETE:
                deleteAt(x, y);
                break;
            case TOOL_GROW:
                growAt(x, y);
                break;
            case TOOL_SHRINK:
                shrinkAt(x, y);
                break;
            case TOOL_LINK:
                linkAt(x, y);
                break;
            case TOOL_UNLINK:
                unlinkAt(x, y);
                break;
            case TOOL_UNLINKALL:
                unlinkAllAt(x, y);
                break;
            case TOOL_FREEZE:
                freezeAt(x, y);
                break;
            case TOOL_MELT:
                meltAt(x, y);
                break;
            case TOOL_SETCOLOUR:
                setColourAt(x, y);
                break;
            case TOOL_READCOLOUR:
                readColourAt(x, y);
                break;
            case TOOL_BLIND:
                blindAt(x, y);
                break;
            case TOOL_SIGHT:
                sightAt(x, y);
                break;
            case TOOL_FOLLOW:
                followAt(x, y);
                break;
            case TOOL_IGNORE:
                ignoreAt(x, y);
                break;
            case TOOL_DRAG:
                dragAt(x, y);
                break;
            case TOOL_UNDRAG:
                releaseDragAt(x, y);
                break;
            case TOOL_FEAR:
                fearAt(x, y);
                break;
            case TOOL_KILL:
                killAt(x, y);
                break;
            case TOOL_KILLALL:
                killAllAt(x, y);
                break;
            case TOOL_SELECT:
                selectAt(x, y);
                break;
            case TOOL_CLONE:
                cloneAt(x, y);
                break;
        }
    }

    /**
     * Same behaviour as a click; CMD_REPEAT exists as its own kind.
     */
    static public void repeatClickTools(int x, int y)
    {
        applyClickTools(x, y);
    }

    /**
     * A move applies the click tools at the new point, which is how drags keep stamping.
     */
    static public void applyMoveAt(int x, int y)
    {
        applyClickTools(x, y);
    }

    /**
     * finishLink runs before the selection is cleared, because it needs selectedCreature and
     * tempCreature. The press state is then reset for the next press.
     */
    static public void releaseToolAt(int x, int y)
    {
        finishLink(x, y);
        pressStarted = true;
        selectedCreature = null;
        tempCreature = null;
    }

    /**
     * The first event of a press stamps once at the point. Later events stamp along the segment
     * back to the previous point, so a fast drag leaves no gaps; killAt and killAllAt follow the
     * same pattern.
     */
    static public void deleteAt(int x, int y)
    {
        toolMode = TOOL_DELETE;
        if (pressStarted)
        {
            pressStarted = false;
            Shoals.applyBrushAt(x, y);
        }
        else
        {
            drawLineTowards(x, y, Shoals.lastX, Shoals.lastY);
        }
    }

    static public void killAt(int x, int y)
    {
        toolMode = TOOL_KILL;
        if (pressStarted)
        {
            pressStarted = false;
            Shoals.applyBrushAt(x, y);
        }
        else
        {
            drawLineTowards(x, y, Shoals.lastX, Shoals.lastY);
        }
    }

    static public void killAllAt(int x, int y)
    {
        toolMode = TOOL_KILLALL;
        if (pressStarted)
        {
            pressStarted = false;
            Shoals.applyBrushAt(x, y);
        }
        else
        {
            drawLineTowards(x, y, Shoals.lastX, Shoals.lastY);
        }
    }

    /**
     * Acts once per press. The unit is erased before its size grows by 1, and a redraw is
     * requested.
     */
    static public void growAt(int x, int y)
    {
        if (pressStarted)
        {
            pressStarted = false;
            selectedCreature = GameWorld.findUnitAt(x, y);
            if (selectedCreature != null)
            {
                selectedCreature.erase();
                selectedCreature.setSize(selectedCreature.size + 1);
                Painter.needsRedraw = true;
            }
        }
    }

    /**
     * Without modifier bits 1 or 2 the old selection is cleared on each event. Bit 2 toggles the
     * selected bit 1 << 25 once per press, while no modifier sets it. With no unit at the point,
     * the nearest spring is picked instead.
     */
    static public void selectAt(int x, int y)
    {
        if ((ShoalsCanvas.modifiers & 3) == 0)
        {
            GameWorld.clearPendingFlags();
            StickPool.removeFlaggedSticks();
            pickedCentre = null;
            pickedSpring = null;
        }
        pickedCentre = GameWorld.findUnitAt(x, y);
        if (pickedCentre != null)
        {
            // The toggle is tested while pressStarted is still true on the first event, since the
            // block below clears it; later move events leave the bit alone.
            if ((ShoalsCanvas.modifiers & 2) != 0)
            {
                if (pressStarted)
                    pickedCentre.flags ^= 1 << 25;
            }
            else
            {
                pickedCentre.flags |= 1 << 25;
            }
            colourSourceField.setText("" + pickedCentre.shade);
            sizeSourceField.setText("" + pickedCentre.size);
        }
        else
        {
            pickedSpring = StickPool.findStickNear(x, y);
            if (pickedSpring != null)
            {
                pickedSpring.flags |= 1 << 25;
                colourSourceField.setText("" + pickedSpring.alpha);
                sizeSourceField.setText("" + pickedSpring.restLength);
                eSourceField.setText("" + pickedSpring.strength);
            }
        }

        // Records the pointer's offset from the unit on the first event of a press. A unit at
        // (100,50) pressed at (104,53) gives an offset of (4,3), so moving the pointer to
        // (200,200) puts the unit at (196,197).
        if (pressStarted)
        {
            pressStarted = false;
            if (selectedCreature == null)
            {
                selectedCreature = GameWorld.findUnitAt(x, y);
                if (selectedCreature != null)
                {
                    dragOffsetX = x - selectedCreature.posX;
                    dragOffsetY = y - selectedCreature.posY;
                }
            }
        }
        dragSelectedTo(x, y);
    }

    /**
     * Once per press it takes the lowest-indexed unit with bit 1 << 25 set and adds a copy near
     * the pointer with the same shade and size. The copy's flags have that bit cleared, so it does
     * not join the selection.
     */
    static public void cloneAt(int x, int y)
    {
        if (pressStarted)
        {
            pressStarted = false;
            // the first selected unit is the one copied
            Particle2 source = null;
            // The loop counter is GameWorld.loopIndex, a shared field, not a local variable.
            for (GameWorld.loopIndex = 0; GameWorld.loopIndex < GameWorld.unitCount; GameWorld.loopIndex += 1)
            {
                if ((GameWorld.units[GameWorld.loopIndex].flags & (1 << 25)) != 0)
                {
                    source = GameWorld.units[GameWorld.loopIndex];
                    break;
                }
            }
            pickedCentre = source;
            if (pickedCentre != null)
            {
                // Offset by half the size: a size-20 source clicked at (100,100) places the copy
                // at (90,90).
                int x2 = ((x - (pickedCentre.size >> 1)));
                int y2 = ((y - (pickedCentre.size >> 1)));
                GameWorld.addUnitAt(x2, y2, pickedCentre.shade, pickedCentre.size,
                        (pickedCentre.flags & ~(1 << 25)));
            }
        }
    }

    /**
     * The bit tools (drag, don't drag, freeze, melt, sight, blind, follow, fear, ignore) act on
     * every event with no press check. Setting or clearing a bit again changes nothing, so a drag
     * marks each unit it passes.
     */
    static public void dragAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
            selectedCreature.flags |= 268435456;
    }

    static public void releaseDragAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
            selectedCreature.flags &= ~(268435456);
    }

    /**
     * Integer.MIN_VALUE is the sign bit of flags; freezeAt sets it and meltAt clears it.
     */
    static public void freezeAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
            selectedCreature.flags |= Integer.MIN_VALUE;
    }

    static public void meltAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
            selectedCreature.flags &= ~(Integer.MIN_VALUE);
    }

    static public void sightAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
            selectedCreature.flags |= (1 << 30);
    }

    static public void followAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
            selectedCreature.flags |= (1 << 29);
    }

    static public void fearAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
            selectedCreature.flags |= (1 << 27);
    }

    /**
     * Clears both the 1 << 29 bit set by followAt and the 1 << 27 bit set by fearAt.
     */
    static public void ignoreAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
            selectedCreature.flags &= ~((1 << 29) | (1 << 27));
    }

    static public void blindAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
            selectedCreature.flags &= ~(1 << 30);
    }

    /**
     * Copies the shade into both colour fields, so a following Set applies that colour unchanged.
     */
    static public void readColourAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        if (selectedCreature != null)
        {
            colourSourceField.setText("" + selectedCreature.shade);
            colourField.setText("" + selectedCreature.shade);
        }
    }

    /**
     * Applies to whatever unit lies under the pointer on each event, so a drag recolours every
     * unit it passes over.
     */
    static public void setColourAt(int x, int y)
    {
        selectedCreature = GameWorld.findUnitAt(x, y);
        // Parses the field on every event while the button is held. Text that is not a number
        // leaves the shade as it is.
        try
        {
            if (selectedCreature != null)
                selectedCreature.shade = Integer.parseInt(colourField.getText());
        }
        catch (NumberFormatException e)
        {
        }
    }

    /**
     * Acts once per press, reducing the size by 1; no lower bound is applied here before setSize.
     */
    static public void shrinkAt(int x, int y)
    {
        if (pressStarted)
        {
            pressStarted = false;
            selectedCreature = GameWorld.findUnitAt(x, y);
            if (selectedCreature != null)
            {
                selectedCreature.erase();
                selectedCreature.setSize(selectedCreature.size - 1);
                Painter.needsRedraw = true;
            }
        }
    }

    /**
     * On the first event of a press it ties the unit under the pointer to a new temporary
     * Particle2 with a stick. On every event, including the first, the temporary end follows the
     * pointer.
     */
    static public void linkAt(int x, int y)
    {
        if (pressStarted)
        {
            pressStarted = false;
            if (selectedCreature == null)
            {
                selectedCreature = GameWorld.findUnitAt(x, y);
                if (selectedCreature != null)
                {
                    // The arguments 999 to Particle2 and 60, 160 to addStick are passed as given.
                    tempCreature = new Particle2(x, y, 999);
                    StickPool.addStick(selectedCreature,
                            tempCreature, 60, 160);
                }
            }
        }
        if (tempCreature != null)
        {
            tempCreature.posX = x;
            tempCreature.posY = y;
        }
    }

    /**
     * Runs once per press, since selectedCreature stays set until release, and removes one spring
     * attached to the unit.
     */
    static public void unlinkAt(int x, int y)
    {
        if (selectedCreature == null)
        {
            selectedCreature = GameWorld.findUnitAt(x, y);
            if (selectedCreature != null)
                removeOneLink(selectedCreature);
        }
    }

    /**
     * Once per press, removes every stick attached to the unit through removeLinks.
     */
    static public void unlinkAllAt(int x, int y)
    {
        if (selectedCreature == null)
        {
            selectedCreature = GameWorld.findUnitAt(x, y);
            if (selectedCreature != null)
                removeLinks(selectedCreature);
        }
    }

    /**
     * Runs on release. If a link was started and a unit lies under the pointer, it replaces any
     * sticks between the two units with one whose rest length is their current distance; a
     * distance that is not positive adds nothing.
     */
    static public void finishLink(int x, int y)
    {
        if (tempCreature != null && selectedCreature != null)
        {
            linkTarget = GameWorld.findUnitAt(x, y);
            if (linkTarget != null)
            {
                linkDistance = GameWorld.unitDistance(selectedCreature,
                        linkTarget);
                if (linkDistance > 0)
                {
                    StickPool.removeSticksBetween(
                            selectedCreature, linkTarget);
                    StickPool.addStick(selectedCreature,
                            linkTarget, linkDistance, 160);
                }
            }
            // The provisional stick from linkAt is removed whether or not a target was found.
            removeLinks(tempCreature);
        }
    }

    /**
     * Removes every stick touching the unit and asks for a redraw; used by delete, unlink-all and
     * finishLink.
     */
    static public void removeLinks(Particle2 creature)
    {
        StickPool.removeAttached(creature);
        Painter.needsRedraw = true;
    }

    /**
     * Removes one stick through StickPool.removeFirstStickFromNode and asks for a redraw.
     */
    static public void removeOneLink(Particle2 creature)
    {
        StickPool.removeFirstStickFromNode(creature);
        Painter.needsRedraw = true;
    }

    /**
     * Places the held unit at the pointer minus the offset recorded at press start. Velocity is
     * zeroed so the unit keeps no old motion, then the position is kept in bounds and its grid
     * cell updated.
     */
    static public void dragSelectedTo(int x, int y)
    {
        if (selectedCreature != null)
        {
            selectedCreature.posX = x - dragOffsetX;
            selectedCreature.posY = y - dragOffsetY;
            selectedCreature.velX = 0;
            selectedCreature.velY = 0;
            selectedCreature.clampToBounds();
            selectedCreature.updateCell();
        }
    }

    /**
     * Pencil stamps a single point, and the other modes spray many points through applyToolAt. The
     * count sliders are resynced afterwards, because stamps can remove units.
     */
    static public void applyBrushAt(int x, int y)
    {
        switch (brushMode)
        {
            case 0: /* pencil */
                applyToolAt(x, y);
                break;
            case 1: /* brush */
                sprayCircleAt(x, y, 8192, 0);
                break;
            case 2: /* toothbrush */
                sprayDiamondAt(x, y, 20480, 127);
                break;
            case 3: /* aerosol */
                sprayDiamondAt(x, y, 12288, 31);
                break;
            case 4: /* potato print */
                sprayCircleAt(x, y, 16384, 0);
                break;
        }
        refreshCountSliders();
    }

    /**
     * Walks a square grid of 2048-unit steps from -radius up to radius, keeping points where both
     * |x + y| and |x - y| are below 1.5 * radius. A point is stamped only when
     * randomSource.nextInt() & mask is 0, so mask 127 passes far fewer points than 31, and 0
     * passes all.
     */
    static public void sprayDiamondAt(int centreX, int centreY, int radius,
            int mask)
    {
        for (offsetX = -radius; offsetX < radius; offsetX += 2048)
        {
            for (offsetY = -radius; offsetY < radius; offsetY += 2048)
            {
                if ((randomSource.nextInt() & mask) == 0
                        && offsetX + offsetY > (radius * -1.5)
                        && offsetX + offsetY < (radius * 1.5)
                        && offsetX - offsetY > (radius * -1.5)
                        && offsetX - offsetY < (radius * 1.5))
                {
                    applyToolAt(centreX + offsetX, centreY + offsetY);
                }
            }
        }
    }

    /**
     * Keeps grid points strictly inside the circle. For radius 8192 with mask 0, the 8 by 8 grid
     * from -8192 to 6144 gives 45 stamps, since points at a distance of exactly 8192 are excluded.
     */
    static public void sprayCircleAt(int centreX, int centreY, int radius,
            int mask)
    {
        for (offsetX = -radius; offsetX < radius; offsetX += 2048)
        {
            for (offsetY = -radius; offsetY < radius; offsetY += 2048)
            {
                if ((randomSource.nextInt() & mask) == 0
                        && (offsetX * offsetX + offsetY * offsetY) < (radius * radius))
                    applyToolAt(centreX + offsetX, centreY + offsetY);
            }
        }
    }

    /**
     * Shared random source for the spray masks and the flag values of applyToolAt.
     */
    static public Hortensius32Fast randomSource = new Hortensius32Fast();

    /**
     * 0 by default from the static initializer; main sets 1 so that start resizes the applet to
     * 320 by 512.
     */
    static public int standaloneMode;

    /**
     * Runs the applet outside a browser by handing it to MainFrame in a 760 by 640 window, after
     * marking standalone mode.
     */
    public static void main(String[] args)
    {
        Shoals applet = new Shoals();
        standaloneMode = 1;
        new MainFrame(
                "Shoals", applet, 760, 640).show();
    }

    /**
     * Writes the message to standard output.
     */
    static public final void logMessage(String value)
    {
        System.out.println(value);
    }

    public final String getAppletInfo()
    {
        return "Shoals - self-reproducting simulated physical creatures.";
    }

    /**
     * Pointer minus unit position, recorded by selectAt at press start and used by dragSelectedTo.
     */
    static public int dragOffsetX, dragOffsetY;

    /**
     * Runs at class load, before start, so the menus built in start select these values: potato
     * printing, footballers, kill all on the left and kill on the right.
     */
    static
    {
        standaloneMode = 0;
        highlightColour = Color.gray;
        brushMode = 4;
        creatureType = 2; // 2 = footballers
        frameSkip = 0;
        delayMs = 0;
        leftTool = TOOL_KILLALL;
        rightTool = TOOL_KILL;
    }

}
