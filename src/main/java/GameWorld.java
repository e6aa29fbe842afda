public class GameWorld {
   /**
    * One whole unit is 1<<8 = 256 in fixed point, so canvas position 200 is stored as 51200.
    */
   public static  int shiftBits            = 8;                        // fixed-point shift, precision is 1/(1<<shiftBits)
   /**
    * Written by resolvePair and findUnitLinear; no value is meant to survive between calls.
    */
   public static  int radiusSum, radiusSqScaled;                       // used temporarily in marching loops below
   public static  Hortensius32Fast random = new Hortensius32Fast();   // shared random number generator

   /**
    * These loop variables are shared statics, so a method called inside a loop sees the same
    * loopIndex. selectCurrent reads it, and findUnitInCell, updateMotion and the collision methods
    * write it.
    */
   public static  int loopIndex, innerIndex;                           // loop index for main marching loop, second loop index for inner nested loop
   public static  int dx,dy,absDx,absDy;                               // rectangular distance computations and absolute values
   public static  int unitLoopIndex;                                   // loop index for the erase / update / draw loops
   public static  int skipIndex;                                       // loop index for the frame skipping loops in renderAll, which nothing they call writes
   public static  int minSeparation;                                   // used when resolving pair interactions
   public static  int scaledDx, scaledDy;                              // used temporarily in resolvePair(), scaled x distance from locations of this and other unit
   /**
    * maxPush is 1<<24 = 16777216 and bounds only the overlap term of a push, not the speed-based
    * term.
    */
   public static  int pushStrength, pushBias = 0, maxPush = 1<<24;     // used temporarily to store push strength, part of short range repulsive field technique below
   public static  int gridSize;                                        // extent of the spatial grid, computed in rebuildGrid()

   public static  int floorLevel = 1000;
   public static  int cellX, cellY, pushX, pushY, distSq;              // misc integers, various uses with grid etc., not reused in single scope
   public static  ParticleList   currentCell;                          // grid cell currently being scanned
   /**
    * units can be longer than unitCount after removals; only the first unitCount slots are live.
    */
   public static  Particle2[]    units, unitsTemp;                     // stored array and temporary array for list of units
   public static  PictureVertex[]  linksTemp, links;                       // stored array and temporary array for list of links
   public static  Particle2      currentUnit, otherUnit;               // used for temporary particle pointers
   public static  PictureVertex    tempLink;                               // used in link removal operations

   public static  int targetUnitCount = 600, unitCount = 0;               // desired and current count of units in world
   /**
    * trackerCount must stay above 0 for the render methods to touch sticks when showActiveLinks is
    * set.
    */
   public static  int targetLinkCount = 1, linkCount = 0, trackerCount = 1;    // desired and current count of moving links in world
   public static  int thrustForce, steerStep, driftStep;               // movement parameters, set in initLevel()
   public static  int linkSize, unitSize;                              // size applied to links and size applied to units

   /**
    * Appends another copy of the level data at the origin without clearing what is already there.
    */
   public final static void appendLevel() {
      ShoalsParser.parseAppend(getLevelData(),0,0,128+random.nextInt(128));
   }

   //-----------------------------------------------------------------------------------------------------------------
   public final static void initLevel() {                                             // initialise unit array and place newly constructed particles in it
      unitCount = 0;
      linkCount = 1;
       // FX mode has no thrust, steering or drift, uses smaller sizes and friction 5. The other
       // mode enables thrust (thrustForce 30720) and mouse steering (steerStep 160) with friction 0.
       if( Shoals.fx ) {                    // settings for FX mode
         targetUnitCount = 600;
         targetLinkCount = 1;
         thrustForce     = 0;
         driftStep       = 0;
         steerStep       = 0;
         linkSize        = 30; // link size
         unitSize        = 14;  // unit size
         Particle2.maxSpeed      = 1600;                                          // setup maximum particle speed
         Particle2.friction   = 5;                                            // setup particle friction
      }else{
         targetLinkCount = 1;
         thrustForce     =  30720;
         steerStep       = 160;
         linkSize        = 48;   // link size
         unitSize        = 30;   // unit size
         driftStep       = 0;
         pushBias        = 0;
         Particle2.maxSpeed      = 2560;                                 // setup maximum particle speed
         Particle2.friction   = 0;                                    // setup particle friction
      }
      Particle2.initTables();                                               // also init tables for shared particle drawing routines
      // The stick pool and unit array are emptied before the level data is parsed.
      StickPool.mSticks = new Spring[StickPool.mMaxSticks];                   // initialise arrays of sticks
      StickPool.nSticks  = 0;
      units = new Particle2[unitCount];                                     // initialise arrays of particles

      // The same level data is laid out three times: parseNew at the origin, then two appends
      // offset by 200 and 400 units on each axis (200<<8 = 51200 in fixed point).
      ShoalsParser.parseNew(getLevelData(),0,0,160);
      ShoalsParser.parseAppend(getLevelData(),200<<shiftBits,200<<shiftBits,192);
      ShoalsParser.parseAppend(getLevelData(),400<<shiftBits,400<<shiftBits,256);

      // linkCount is forced back to 1 after parsing and links gets a fresh one-element array, so
      // exactly one link exists here.
      linkCount = 1;
      links = new PictureVertex[linkCount];
      for( loopIndex = 0; loopIndex < linkCount; loopIndex++) {          // place links at random positions on the canvas
         links[loopIndex] = new PictureVertex(random.nextInt( ShoalsCanvas.canvasWidth  )<< shiftBits,
                                        random.nextInt( ShoalsCanvas.canvasHeight )<< shiftBits,
                                        random.nextInt());
      }
   }

   public final static String getLevelData(){
      String levelData = " ";

      // Returns one record string per creatureType 0 to 8. "Agent" records carry X, Y, D, C and an
      // optional Status; "Link" records carry One, Two, ULL, E and C. In every string, One and Two
      // stay below the number of Agent records. Any other creatureType returns the single-space
      // default.
      switch( Shoals.creatureType) {
          case 0 : {
              levelData = "Agent X:21337 Y:121899 D:9 C:133 Status:268435456 Agent X:15564 Y:62210 D:30 C:55 Agent X:22187 Y:96799 D:21 C:58 Agent X:21959 Y:75481 D:30 C:56 Agent X:27660 Y:35877 D:56 Status:1610612736 Agent X:21735 Y:116035 D:14 C:60 Agent X:22588 Y:86543 D:25 C:57 Agent X:22322 Y:108370 D:14 C:59 Agent X:14721 Y:48691 D:30 C:435 Agent X:8828 Y:35305 D:56 Status:1610612736 Agent X:23506 Y:48237 D:30 C:435 Agent X:24802 Y:64249 D:30 C:55 Link One:8 Two:10 ULL:45 E:200 C:0 Link One:1 Two:11 ULL:45 E:200 C:0 Link One:4 Two:8 ULL:74 E:200 C:0 Link One:7 Two:2 ULL:28 E:200 C:508 Link One:6 Two:3 ULL:35 E:200 C:508 Link One:0 Two:4 ULL:290 E:10 C:0 Link One:8 Two:11 ULL:49 E:200 C:0 Link One:10 Two:4 ULL:50 E:200 C:510 Link One:1 Two:10 ULL:47 E:200 C:0 Link One:8 Two:9 ULL:53 E:200 C:510 Link One:3 Two:11 ULL:45 E:200 C:508 Link One:1 Two:8 ULL:64 E:200 C:508 Link One:9 Two:4 ULL:70 E:200 C:0 Link One:2 Two:6 ULL:30 E:200 C:508 Link One:3 Two:1 ULL:52 E:200 C:508 Link One:7 Two:5 ULL:24 E:200 C:508 Link One:0 Two:9 ULL:290 E:10 C:0 Link One:9 Two:10 ULL:76 E:200 C:0 Link One:5 Two:0 ULL:20 E:200 C:508 Link One:11 Two:10 ULL:68 E:200 C:508 ";
          }break;

          case 1 : {
              levelData = "Agent X:24245 Y:56887 D:21 C:405 Agent X:17688 Y:28983 D:39 Status:1610612736 Agent X:21662 Y:48220 D:21 C:404 Agent X:23660 Y:65542 D:14 C:406 Agent X:17950 Y:40683 D:30 C:403 Agent X:23389 Y:71116 D:14 C:407 Agent X:21458 Y:75907 D:9 C:7 Status:402653184 Link One:5 Two:6 ULL:17 E:150 C:508 Link One:3 Two:5 ULL:20 E:150 C:508 Link One:4 Two:1 ULL:44 E:160 C:0 Link One:1 Two:4 ULL:45 E:160 C:508 Link One:4 Two:2 ULL:32 E:160 C:508 Link One:2 Two:0 ULL:34 E:160 C:508 Link One:0 Two:3 ULL:32 E:160 C:508 Link One:1 Two:6 ULL:216 E:10 C:0 ";
          }break;

          case 2 : {
              levelData = "Agent X:26971 Y:13065 D:21 C:380 Agent X:7424 Y:13201 D:56 Status:1610612736 Agent X:48416 Y:36156 D:14 C:375 Agent X:61723 Y:39314 D:9 C:7 Status:402653184 Agent X:28301 Y:22135 D:25 C:375 Agent X:41509 Y:34415 D:21 C:375 Agent X:7424 Y:48420 D:56 Status:1610612736 Agent X:24399 Y:36762 D:25 C:375 Agent X:55457 Y:36410 D:14 C:375 Agent X:33568 Y:30560 D:30 C:380 Status:536870912 Agent X:18041 Y:42997 D:21 C:380 Agent X:19383 Y:52360 D:30 C:375 Agent X:19158 Y:12998 D:30 C:375 Link One:12 Two:0 ULL:31 E:150 C:508 Link One:7 Two:10 ULL:29 E:150 C:508 Link One:6 Two:3 ULL:270 E:10 C:0 Link One:8 Two:3 ULL:17 E:150 C:508 Link One:9 Two:1 ULL:130 E:200 C:0 Link One:2 Two:8 ULL:20 E:150 C:508 Link One:1 Two:3 ULL:270 E:10 C:0 Link One:1 Two:12 ULL:50 E:150 C:508 Link One:9 Two:5 ULL:27 E:150 C:508 Link One:11 Two:6 ULL:48 E:150 C:508 Link One:12 Two:0 ULL:31 E:150 C:508 Link One:9 Two:7 ULL:33 E:150 C:508 Link One:12 Two:11 ULL:160 E:20 C:0 Link One:0 Two:4 ULL:29 E:150 C:508 Link One:6 Two:9 ULL:130 E:200 C:0 Link One:4 Two:7 ULL:79 E:20 C:0 Link One:10 Two:0 ULL:137 E:20 C:0 Link One:5 Two:2 ULL:27 E:150 C:508 Link One:10 Two:11 ULL:31 E:150 C:508 Link One:1 Two:6 ULL:130 E:200 C:0 Link One:4 Two:9 ULL:34 E:150 C:508 ";
          }break;

          case 3 : {
              levelData = "Agent X:46848 Y:30645 D:47 C:444  Agent X:35803 Y:40935 D:47 C:444  Agent X:35616 Y:6158 D:47 C:444  Agent X:20519 Y:41604 D:47 C:444  Agent X:9467 Y:31752 D:47 C:444  Agent X:20683 Y:6144 D:47 C:444  Agent X:47193 Y:15087 D:47 C:444  Agent X:8510 Y:15937 D:47 C:444  Link One:2 Two:0 ULL:110 E:200 C:0  Link One:5 Two:4 ULL:110 E:200 C:0  Link One:1 Two:3 ULL:60 E:200 C:255  Link One:0 Two:3 ULL:110 E:200 C:0  Link One:3 Two:4 ULL:60 E:200 C:255  Link One:3 Two:7 ULL:110 E:200 C:0  Link One:5 Two:1 ULL:150 E:50 C:0  Link One:6 Two:0 ULL:60 E:200 C:255  Link One:6 Two:5 ULL:110 E:200 C:0  Link One:1 Two:6 ULL:110 E:200 C:0  Link One:3 Two:2 ULL:150 E:50 C:0  Link One:4 Two:7 ULL:60 E:200 C:255  Link One:7 Two:5 ULL:60 E:200 C:255  Link One:5 Two:2 ULL:60 E:200 C:255  Link One:6 Two:4 ULL:150 E:50 C:0  Link One:4 Two:1 ULL:110 E:200 C:0  Link One:0 Two:1 ULL:60 E:200 C:255  Link One:0 Two:7 ULL:150 E:50 C:0  Link One:7 Two:2 ULL:110 E:200 C:0  Link One:2 Two:6 ULL:60 E:200 C:255 ";
          }break;

          case 4 : {
              levelData = "Agent X:15681 Y:31100 D:22 C:359 Agent X:8969 Y:33547 D:22 C:359 Agent X:31741 Y:29229 D:8 C:359 Status:402653184 Agent X:17924 Y:20304 D:42 Status:1610612736 Agent X:5643 Y:22370 D:42 Status:1610612736 Agent X:23123 Y:27307 D:17 C:359 Agent X:14652 Y:38665 D:22 C:359 Agent X:21561 Y:34388 D:20 C:359 Agent X:26849 Y:29142 D:13 C:359 Link One:4 Two:0 ULL:60 E:120 C:0 Link One:1 Two:0 ULL:30 E:120 C:0 Link One:1 Two:6 ULL:30 E:120 C:508 Link One:5 Two:8 ULL:20 E:120 C:508 Link One:7 Two:5 ULL:24 E:120 C:508 Link One:6 Two:7 ULL:30 E:120 C:508 Link One:6 Two:0 ULL:30 E:120 C:508 Link One:0 Two:3 ULL:44 E:120 C:510 Link One:3 Two:4 ULL:50 E:120 C:0 Link One:8 Two:2 ULL:17 E:120 C:508 Link One:3 Two:1 ULL:60 E:120 C:0 Link One:4 Two:1 ULL:44 E:120 C:510 ";
          }break;

          case 5 : {
              levelData = "Agent X:42165 Y:19346 D:29 C:475 Status:536870912 Agent X:38024 Y:27780 D:29 C:496 Status:536870912 Agent X:33349 Y:4241 D:29 C:475 Status:536870912 Agent X:27823 Y:29599 D:29 C:475 Status:536870912 Agent X:20315 Y:24040 D:29 C:496 Status:536870912 Agent X:23835 Y:6888 D:29 C:496 Status:536870912 Agent X:40486 Y:10455 D:29 C:496 Status:536870912 Agent X:18450 Y:14462 D:29 C:475 Status:536870912 Link One:2 Two:0 ULL:68 E:200 C:0 Link One:5 Two:4 ULL:68 E:200 C:0 Link One:1 Two:3 ULL:37 E:200 C:255 Link One:0 Two:3 ULL:68 E:200 C:0 Link One:3 Two:4 ULL:37 E:200 C:255 Link One:3 Two:7 ULL:68 E:200 C:0 Link One:5 Two:1 ULL:93 E:50 C:0 Link One:6 Two:0 ULL:37 E:200 C:255 Link One:6 Two:5 ULL:68 E:200 C:0 Link One:1 Two:6 ULL:68 E:200 C:0 Link One:3 Two:2 ULL:93 E:50 C:0 Link One:4 Two:7 ULL:37 E:200 C:255 Link One:7 Two:5 ULL:37 E:200 C:255 Link One:5 Two:2 ULL:37 E:200 C:255 Link One:6 Two:4 ULL:93 E:50 C:0 Link One:4 Two:1 ULL:68 E:200 C:0 Link One:0 Two:1 ULL:37 E:200 C:255 Link One:0 Two:7 ULL:93 E:50 C:0 Link One:7 Two:2 ULL:68 E:200 C:0 Link One:2 Two:6 ULL:37 E:200 C:255 ";
          }break;

         case 6 : {
            levelData = "Agent X:12129 Y:80304 D:24 C:60 Agent X:28544 Y:90684 D:30 C:56 Agent X:21779 Y:61614 D:20 C:63 Agent X:8613 Y:99086 D:24 C:60 Agent X:37840 Y:96901 D:26 C:56 Agent X:8590 Y:109338 D:20 C:63 Agent X:21272 Y:81982 D:26 C:56 Status:536870912 Agent X:2816 Y:79976 D:20 C:63 Agent X:48109 Y:109474 D:20 C:63 Agent X:27509 Y:112485 D:24 C:60 Agent X:34594 Y:103672 D:26 C:56 Agent X:21649 Y:71036 D:24 C:60 Agent X:48477 Y:71996 D:20 C:63 Agent X:49454 Y:120138 D:20 C:63 Agent X:27509 Y:122645 D:20 C:63 Agent X:38324 Y:82337 D:26 C:56 Agent X:59235 Y:96867 D:20 C:63 Agent X:28652 Y:79445 D:26 C:56 Status:536870912 Agent X:27415 Y:102283 D:26 C:56 Status:536870912 Agent X:42098 Y:111778 D:24 C:60 Agent X:41787 Y:90751 D:26 C:56 Status:536870912 Agent X:48949 Y:96995 D:24 C:60 Agent X:15481 Y:90743 D:26 C:56 Agent X:43456 Y:101196 D:24 C:60 Agent X:38231 Y:72134 D:24 C:60 Link One:0 Two:6 ULL:36 E:160 C:255 Link One:1 Two:14 ULL:120 E:20 C:0 Link One:17 Two:11 ULL:36 E:160 C:255 Link One:1 Two:8 ULL:120 E:20 C:0 Link One:8 Two:23 ULL:36 E:160 C:255 Link One:14 Two:9 ULL:36 E:160 C:255 Link One:1 Two:16 ULL:120 E:20 C:0 Link One:7 Two:0 ULL:36 E:160 C:255 Link One:13 Two:14 ULL:140 E:10 C:0 Link One:8 Two:13 ULL:140 E:10 C:0 Link One:1 Two:12 ULL:120 E:20 C:0 Link One:12 Two:16 ULL:140 E:10 C:0 Link One:2 Two:12 ULL:140 E:10 C:0 Link One:1 Two:6 ULL:44 E:160 C:255 Link One:21 Two:4 ULL:36 E:160 C:255 Link One:3 Two:22 ULL:36 E:160 C:255 Link One:1 Two:22 ULL:44 E:160 C:255 Link One:5 Two:7 ULL:140 E:10 C:0 Link One:2 Two:7 ULL:140 E:10 C:0 Link One:16 Two:8 ULL:140 E:10 C:0 Link One:4 Two:1 ULL:44 E:160 C:255 Link One:9 Two:18 ULL:36 E:160 C:255 Link One:20 Two:1 ULL:44 E:160 C:255 Link One:13 Two:19 ULL:36 E:160 C:255 Link One:14 Two:5 ULL:140 E:10 C:0 Link One:1 Two:13 ULL:120 E:20 C:0 Link One:1 Two:5 ULL:120 E:20 C:0 Link One:5 Two:3 ULL:36 E:160 C:255 Link One:17 Two:1 ULL:44 E:160 C:255 Link One:12 Two:24 ULL:36 E:160 C:255 Link One:6 Two:1 ULL:44 E:160 C:255 Link One:1 Two:7 ULL:120 E:20 C:0 Link One:18 Two:1 ULL:44 E:160 C:255 Link One:15 Two:1 ULL:44 E:160 C:255 Link One:1 Two:6 ULL:44 E:160 C:255 Link One:23 Two:20 ULL:36 E:160 C:255 Link One:16 Two:21 ULL:36 E:160 C:255 Link One:2 Two:11 ULL:36 E:160 C:255 Link One:10 Two:1 ULL:44 E:160 C:255 Link One:15 Two:24 ULL:36 E:160 C:255 Link One:19 Two:10 ULL:36 E:160 C:255 Link One:1 Two:2 ULL:120 E:20 C:0 ";
         } break;

         case 7 : {
             levelData = "Agent X:26365 Y:52234 D:29 C:48 Agent X:2816 Y:30793 D:21 C:467 Agent X:31296 Y:33603 D:31 C:56 Status:536870912 Agent X:31997 Y:57789 D:31 C:56 Agent X:39178 Y:21132 D:23 C:472 Agent X:32156 Y:66831 D:28 C:480 Agent X:10302 Y:49531 D:24 C:472 Agent X:13680 Y:41387 D:28 C:480 Agent X:39092 Y:11894 D:20 C:467 Agent X:35468 Y:40574 D:27 C:48 Agent X:28758 Y:4700 D:21 C:467 Agent X:54193 Y:27590 D:21 C:467 Agent X:21975 Y:36675 D:29 C:56 Status:536870912 Agent X:24377 Y:29389 D:24 C:255 Status:1610612736 Agent X:2816 Y:51460 D:20 C:467 Agent X:40770 Y:56095 D:29 C:56 Agent X:51846 Y:34917 D:24 C:472 Agent X:23529 Y:66296 D:24 C:472 Agent X:29296 Y:14275 D:24 C:472 Agent X:31009 Y:23807 D:29 C:480 Agent X:42022 Y:46905 D:31 C:56 Agent X:15760 Y:66575 D:19 C:467 Agent X:51401 Y:42491 D:27 C:480 Agent X:47002 Y:61555 D:18 C:7 Status:134217728 Agent X:18381 Y:52077 D:27 C:480 Agent X:40028 Y:31986 D:27 C:480 Agent X:16823 Y:29824 D:24 C:255 Status:1610612736 Agent X:21703 Y:44445 D:31 C:56 Agent X:7294 Y:36933 D:24 C:472 Link One:9 Two:25 ULL:30 E:160 C:255 Link One:0 Two:3 ULL:30 E:160 C:0 Link One:22 Two:20 ULL:30 E:160 C:0 Link One:27 Two:1 ULL:130 E:30 C:0 Link One:15 Two:3 ULL:30 E:160 C:0 Link One:22 Two:20 ULL:55 E:160 C:255 Link One:15 Two:23 ULL:30 E:160 C:0 Link One:15 Two:3 ULL:30 E:160 C:255 Link One:11 Two:20 ULL:130 E:30 C:0 Link One:23 Two:13 ULL:195 E:20 C:0 Link One:14 Two:6 ULL:30 E:160 C:255 Link One:9 Two:2 ULL:30 E:160 C:0 Link One:20 Two:22 ULL:30 E:160 C:0 Link One:18 Two:19 ULL:30 E:160 C:255 Link One:19 Two:2 ULL:30 E:160 C:0 Link One:18 Two:10 ULL:30 E:160 C:0 Link One:3 Two:27 ULL:61 E:200 C:0 Link One:1 Two:28 ULL:30 E:160 C:255 Link One:11 Two:23 ULL:110 E:20 C:0 Link One:13 Two:12 ULL:30 E:160 C:0 Link One:26 Two:12 ULL:30 E:160 C:0 Link One:26 Two:12 ULL:30 E:160 C:0 Link One:27 Two:12 ULL:30 E:160 C:0 Link One:7 Two:28 ULL:30 E:160 C:0 Link One:13 Two:12 ULL:30 E:160 C:255 Link One:2 Two:20 ULL:61 E:200 C:0 Link One:11 Two:16 ULL:30 E:160 C:255 Link One:24 Two:0 ULL:30 E:160 C:255 Link One:5 Two:17 ULL:30 E:160 C:0 Link One:21 Two:14 ULL:90 E:20 C:0 Link One:26 Two:12 ULL:30 E:160 C:0 Link One:2 Two:10 ULL:130 E:30 C:0 Link One:2 Two:9 ULL:30 E:160 C:0 Link One:26 Two:23 ULL:205 E:20 C:0 Link One:28 Two:7 ULL:30 E:160 C:255 Link One:11 Two:23 ULL:110 E:20 C:0 Link One:4 Two:8 ULL:30 E:160 C:0 Link One:7 Two:27 ULL:30 E:160 C:0 Link One:15 Two:3 ULL:30 E:160 C:0 Link One:9 Two:2 ULL:30 E:160 C:0 Link One:17 Two:21 ULL:30 E:160 C:0 Link One:16 Two:11 ULL:30 E:160 C:0 Link One:14 Two:6 ULL:30 E:160 C:0 Link One:14 Two:1 ULL:90 E:20 C:0 Link One:0 Two:14 ULL:130 E:30 C:0 Link One:12 Two:2 ULL:30 E:160 C:255 Link One:12 Two:27 ULL:30 E:160 C:255 Link One:10 Two:18 ULL:30 E:160 C:255 Link One:0 Two:3 ULL:30 E:160 C:255 Link One:3 Two:21 ULL:130 E:30 C:0 Link One:3 Two:0 ULL:30 E:160 C:0 Link One:4 Two:8 ULL:30 E:160 C:255 Link One:24 Two:6 ULL:30 E:160 C:0 Link One:2 Two:9 ULL:30 E:160 C:0 Link One:9 Two:8 ULL:130 E:30 C:0 Link One:1 Two:10 ULL:180 E:20 C:0 Link One:20 Two:9 ULL:30 E:160 C:0 Link One:9 Two:2 ULL:30 E:160 C:255 Link One:20 Two:15 ULL:30 E:160 C:255 Link One:13 Two:26 ULL:30 E:160 C:0 Link One:20 Two:3 ULL:61 E:200 C:0 Link One:27 Two:7 ULL:30 E:160 C:255 Link One:5 Two:3 ULL:30 E:160 C:255 Link One:16 Two:22 ULL:30 E:160 C:0 Link One:16 Two:22 ULL:30 E:160 C:0 Link One:5 Two:17 ULL:30 E:160 C:255 Link One:21 Two:14 ULL:90 E:20 C:0 Link One:10 Two:8 ULL:90 E:20 C:0 Link One:27 Two:2 ULL:61 E:200 C:0 Link One:0 Two:24 ULL:30 E:160 C:0 Link One:25 Two:4 ULL:30 E:160 C:255 Link One:28 Two:1 ULL:30 E:160 C:0 Link One:23 Two:21 ULL:110 E:20 C:0 Link One:20 Two:9 ULL:30 E:160 C:255 Link One:2 Two:9 ULL:30 E:160 C:0 Link One:15 Two:3 ULL:30 E:160 C:0 Link One:18 Two:10 ULL:30 E:160 C:0 Link One:9 Two:2 ULL:30 E:160 C:0 Link One:12 Two:26 ULL:30 E:160 C:255 Link One:24 Two:6 ULL:30 E:160 C:0 Link One:6 Two:24 ULL:30 E:160 C:255 Link One:2 Two:19 ULL:30 E:160 C:255 Link One:21 Two:17 ULL:30 E:160 C:255 Link One:20 Two:27 ULL:84 E:50 C:0 Link One:8 Two:11 ULL:90 E:20 C:0 Link One:23 Two:15 ULL:30 E:160 C:255 Link One:14 Two:1 ULL:90 E:20 C:0 Link One:22 Two:16 ULL:30 E:160 C:0 Link One:27 Two:0 ULL:30 E:160 C:255 Link One:26 Two:12 ULL:30 E:160 C:0 Link One:22 Two:16 ULL:30 E:160 C:255 Link One:2 Two:3 ULL:84 E:50 C:0 Link One:23 Two:21 ULL:110 E:20 C:0 Link One:1 Two:10 ULL:180 E:20 C:0 Link One:3 Two:15 ULL:30 E:160 C:0 ";
         } break;

         case 8 : {
            levelData = "Agent X:4956 Y:35879 D:12 C:63 Agent X:11129 Y:23988 D:18 C:56 Agent X:19330 Y:26713 D:16 C:56 Status:536870912 Agent X:21356 Y:35393 D:12 C:127 Agent X:6916 Y:11664 D:12 C:63 Agent X:22655 Y:18427 D:12 C:63 Agent X:19040 Y:22025 D:16 C:56 Agent X:24269 Y:28301 D:12 C:127 Agent X:11164 Y:35492 D:12 C:127 Agent X:12148 Y:30572 D:16 C:56 Status:536870912 Agent X:16219 Y:32083 D:16 C:56 Agent X:6841 Y:18139 D:16 C:56 Agent X:3485 Y:23838 D:16 C:56 Status:536870912 Agent X:6872 Y:30528 D:16 C:56 Status:536870912 Agent X:11465 Y:16356 D:16 C:56 Agent X:3596 Y:14284 D:12 C:127 Agent X:1792 Y:19612 D:12 C:127 Link One:13 Two:1 ULL:27 E:160 C:255 Link One:9 Two:1 ULL:27 E:160 C:255 Link One:11 Two:1 ULL:27 E:160 C:255 Link One:1 Two:12 ULL:27 E:160 C:255 Link One:12 Two:1 ULL:27 E:160 C:255 Link One:2 Two:1 ULL:27 E:160 C:255 Link One:1 Two:12 ULL:27 E:160 C:255 Link One:1 Two:14 ULL:27 E:160 C:255 Link One:10 Two:1 ULL:27 E:160 C:255 Link One:6 Two:1 ULL:27 E:160 C:255 Link One:2 Two:1 ULL:27 E:160 C:255 Link One:0 Two:13 ULL:20 E:160 C:255 Link One:2 Two:7 ULL:20 E:160 C:255 Link One:12 Two:16 ULL:20 E:160 C:255 Link One:6 Two:5 ULL:20 E:160 C:255 Link One:14 Two:4 ULL:20 E:160 C:255 Link One:9 Two:8 ULL:20 E:160 C:255 Link One:11 Two:15 ULL:20 E:160 C:255 Link One:10 Two:3 ULL:20 E:160 C:255 Link One:5 Two:1 ULL:60 E:5 C:0 Link One:15 Two:1 ULL:60 E:5 C:0 Link One:8 Two:1 ULL:60 E:5 C:0 Link One:3 Two:1 ULL:60 E:5 C:0 Link One:7 Two:1 ULL:60 E:5 C:0 Link One:16 Two:1 ULL:60 E:5 C:0 Link One:0 Two:1 ULL:60 E:5 C:0 Link One:4 Two:1 ULL:60 E:5 C:0 ";
         } break;
      } // switch( Shoals.creatureType ) {

      return levelData;
   } // public final static String getLevelData(){



   //-----------------------------------------------------------------------------------------------------------------
   public final static void rebuildGrid() {
      gridSize  =  linkSize+unitSize+4;                                  // grid cells must hold the largest unit and link sizes
      gridSize  <<= shiftBits;
      // Finds the smallest power-of-two cell side, never below 1<<12, that is at least gridSize,
      // so cell indices come from a plain shift. Non-FX: 48+30+4 = 82, 82<<8 = 20992, giving shift
      // 15 (32768). FX: 30+14+4 = 48, 12288, giving shift 14.
      loopIndex = 12;                                                    // smallest cell shift
      while( gridSize > (1<<loopIndex) ) loopIndex++;
      // The constructed object is not kept; the grid is reached afterwards only through
      // SpatialGrid's static members. resetCellLinks must follow so every particle is filed into
      // the new grid.
      new SpatialGrid(loopIndex);                                // initialise grid with the computed cell shift
      resetCellLinks();
   }

   /**
    * -1 can never equal a cell computed with >>> and a non-zero shift, which is always zero or
    * more. So every particle counts as moved at the next updateCellAssignments.
    */
   public final static void resetCellLinks() {                // set all assignments to unavailable, so that all particles get properly added to the grid
      for( loopIndex = 0; loopIndex < unitCount; loopIndex++ ) {          // for all units...
         units[loopIndex].lastCellX = -1;
         units[loopIndex].lastCellY = -1;
      }
      for( loopIndex = 0; loopIndex < linkCount; loopIndex++ ) {          // for all links...
         links[loopIndex].lastCellX = -1;
         links[loopIndex].lastCellY = -1;
      }
   }


//-----------------------------------------------------------------------------------------------------------------
   public final static void renderFrame() {
       if( Shoals.showActiveLinks && trackerCount > 0 ) {                       // erase and update sticks before the particles move
          StickPool.eraseSticks();
          StickPool.relaxSticks();
      }

      // This frame erases everything before any update, so erasing works on the positions drawn
      // in the previous frame.
      if( linkCount > 0 ){
         eraseLinks();
         if( Shoals.stepMode == 0 ){
            updateLinks();
         }
      }

      if( unitCount > 0 ) {
         eraseUnits();
         if( Shoals.stepMode == 0 ){
            updateUnits();
         }
      }

      if( Shoals.showActiveLinks && trackerCount > 0 ) {
         StickPool.drawSticks();
      }

      if( linkCount > 0 )     drawLinks();
      if( unitCount > 0 )     drawUnits();

      updateMotion();
            
      if( Shoals.detectCollisions && Shoals.stepMode == 0 ) { // collisions are only resolved while stepping
         resolveGridCollisions();
      }
   }

//-----------------------------------------------------------------------------------------------------------------
   public final static void renderAll() {
      // Units and links are erased once before their stepping loop and drawn once after it, so
      // intermediate positions are never drawn.
      if( Shoals.frameSkip != 0 ) {
         if( unitCount > 0 ) {
            eraseUnits();
         }

         for( skipIndex = 0; skipIndex <= Shoals.frameSkip; skipIndex++ ) {                                // step units several times per drawn frame
           if( Shoals.stepMode == 0 ) {
             if( unitCount > 0 )
               updateUnits();
             updateMotion();
             if( Shoals.detectCollisions )
               resolveGridCollisions();
           }
         }
         if( unitCount > 0 ) {
            drawUnits();
         }

         if( linkCount > 0 ) {
            eraseLinks();
         }

         for( skipIndex = 0; skipIndex <= Shoals.frameSkip; skipIndex++ ) {                               // step links several times per drawn frame
            if( Shoals.stepMode == 0 ) {
               if( linkCount > 0 )
                  updateLinks();
               if( Shoals.detectCollisions )
                  resolveGridCollisions();
            }
         }
         if( linkCount > 0 )
            drawLinks();

      }else {
         // Each particle is erased, stepped and redrawn in turn. Resetting lastColor makes draw
         // set its own colour again after the black used for erasing.
         if( unitCount > 0 ) {
           for( unitLoopIndex = 0; unitLoopIndex < unitCount; unitLoopIndex++ ) {
              Painter.graphics.setColor( Painter.blackColor );
              units[unitLoopIndex].erase();                                // erase unit
              if( Shoals.stepMode == 0 ) {
                 units[unitLoopIndex].update();
              }
              Painter.lastColor = -1;
              units[unitLoopIndex].draw();                                 // draw unit
           }
         }

         if( linkCount > 0 ) {
            for( unitLoopIndex = 0; unitLoopIndex < linkCount; unitLoopIndex++ ) {
               Painter.graphics.setColor( Painter.blackColor );
               links[unitLoopIndex].erase();                                // erase link
               if( Shoals.stepMode == 0 ) {
                  links[unitLoopIndex].update();
               }
               Painter.lastColor = -1;
               links[unitLoopIndex].draw();                                 // draw link
            }
         }

         if( Shoals.showActiveLinks && trackerCount > 0 ) {
           StickPool.stepSticks();
         }

         if( Shoals.stepMode == 0 ) {
            updateMotion();
            if( Shoals.detectCollisions ) {
               resolveGridCollisions();
            }
         }
      }
   }

//-----------------------------------------------------------------------------------------------------------------
   public final static void resolveAllCollisions() {
      // Quadratic path over the combined index range. innerIndex starts after loopIndex, so each
      // pair meets once and nothing meets itself. The outer loop stops one short because the last
      // entry has no later partner. With 600 units and 1 link this is 601*600/2 = 180300 pair
      // tests per call.
      for( loopIndex = 0; loopIndex < unitCount+linkCount-1; loopIndex++ ) {        // for all units...
         selectCurrent();
         for( innerIndex = loopIndex+1; innerIndex < unitCount+linkCount; innerIndex++ ) { //...resolve collisions with all others
            if( innerIndex < unitCount ) {
               otherUnit = units[innerIndex];                     // grab next unit...
            }else {
               otherUnit = links[innerIndex-unitCount];                                 // grab next link...
            }
               resolvePair();                                  // ...and resolve collision
         }
      }
   }

//-----------------------------------------------------------------------------------------------------------------
   public final static void resolveGridCollisions() {
    // Each particle is compared only with later entries of its own cell and with the left,
    // upper-left, lower-left and upper cells. The other four neighbours are covered when they are
    // the current cell, so each pair in adjacent cells is resolved exactly once. This relies on
    // cells being no smaller than the interaction range, which rebuildGrid derives from the unit
    // and link sizes.
    if( Shoals.useQuadraticAlgorithm == false ) {
       // Cell assignments are refreshed first because the scan below takes lastCellX and lastCellY
       // as the particle's current cell.
       updateCellAssignments();

       for( loopIndex = 0; loopIndex < unitCount+linkCount; loopIndex++ ) {                                       // for all units and links
           selectCurrent();
           cellX = currentUnit.lastCellX;                                                                     // get currentUnit's cellX
           cellY = currentUnit.lastCellY;                                                                     // get currentUnit's cellY

           currentCell = SpatialGrid.cells[cellX][cellY];                                          // handle all collisions in current cell
           // Starting just past currentUnit's own entry skips itself and every earlier entry,
           // which already met it when it was current. dx only sets the loop start, so resolvePair
           // overwriting dx does not disturb the loop.
           dx = currentCell.indexOf( currentUnit ) + 1;
           for( innerIndex = dx; innerIndex < currentCell.count; innerIndex++ ) {   // for all particles in cell behind currentUnit
              otherUnit = currentCell.items[innerIndex];                      // detect and resolve collisions between currentUnit and particles in the rest of the cell
                 resolvePair();
           }

           if( cellX > 0 ) {                                                                         // add to collision test all units in left neighbour cell and top & bottom diagonals (if possible) and resolve collisions
              currentCell = SpatialGrid.cells[cellX-1][cellY];
              for( innerIndex = 0; innerIndex < currentCell.count; innerIndex++ ) {     // for all particles in cell to left of currentUnit
                 otherUnit = currentCell.items[innerIndex];
                    resolvePair();
              }

              if( cellY > 0 ) {
                 currentCell = SpatialGrid.cells[cellX-1][cellY-1];
                 for( innerIndex = 0; innerIndex < currentCell.count; innerIndex++ ) {  // for all particles in left and upper diagonal cells
                    otherUnit = currentCell.items[innerIndex];
                       resolvePair();
                 }
              }

              if( cellY < SpatialGrid.cellsY-1 ) {
                 currentCell = SpatialGrid.cells[cellX-1][cellY+1];
                 for( innerIndex = 0; innerIndex < currentCell.count; innerIndex++ ) {  // for all particles in left and lower diagonal cells
                    otherUnit = currentCell.items[innerIndex];
                       resolvePair();
                 }
              }
           }

           if( cellY > 0 ) {                                                                       // add to collision test all units in top neighbour cell and resolve collisions
              currentCell = SpatialGrid.cells[cellX][cellY-1];
              for( innerIndex = 0; innerIndex < currentCell.count; innerIndex++ ) {    // for all particles in cell above currentUnit
                 otherUnit = currentCell.items[innerIndex];
                    resolvePair();
              }
           }
       }
    }else { // if( Shoals.useQuadraticAlgorithm == false ) {
	     resolveAllCollisions();
	   }
	}

   /**
    * Maps the shared static loopIndex onto both arrays, units first and then links; with 600
    * units, index 600 is links[0]. Callers set loopIndex before calling.
    */
   public final static void selectCurrent() {
      if( loopIndex < unitCount ) {
         currentUnit = units[loopIndex];                      // grab next currentUnit...
      }else {
         currentUnit = links[loopIndex-unitCount];                                 // grab next link...
      }
   }

//-----------------------------------------------------------------------------------------------------------------
   public final static void updateCellAssignments() {
      for( loopIndex = 0; loopIndex < unitCount+linkCount; loopIndex++ ) {                                       // for all particles, shift down to get cellX and cellY, then compare to old values
         selectCurrent();
         // >>> with the grid shift turns a fixed-point position into a cell index; with shift 15,
         // posX 51200 lands in cell 1.
         cellX = currentUnit.posX >>> SpatialGrid.shift;
         cellY = currentUnit.posY >>> SpatialGrid.shift;                                          // get currentUnit's cellX and cellY

         if( currentUnit.lastCellX != cellX || currentUnit.lastCellY != cellY ) {                   // if this has changed, remove from grid and add again to proper new cell
            SpatialGrid.addToCell(cellX,cellY,currentUnit);
            SpatialGrid.removeFromCell(currentUnit.lastCellX,currentUnit.lastCellY,currentUnit);

            // The stored cell is overwritten only after removeFromCell, which needs the old cell
            // to find the entry.
            currentUnit.lastCellX = cellX;
            currentUnit.lastCellY = cellY;
         }
      }
   }

   //-----------------------------------------------------------------------------------------------------------------
   public final static void updateMotion() {
      if( unitCount > 0 ) {
         for( loopIndex = 0; loopIndex < unitCount; loopIndex++ ) {                                       // for all particles
            currentUnit = units[loopIndex];                      // grab next particle
            if( Shoals.fx == false && linkCount > 0 ) {
               innerIndex = 0;                                   // index of current link
               // Here dy carries the x-difference and absDx the y-difference of the unit from
               // links[0]. Only the first link is used, however many exist.
               dy = currentUnit.posX - links[innerIndex].posX;                             // unit/link x-difference, relative to link origin
               absDx = currentUnit.posY - links[innerIndex].posY;                             // unit/link y-difference, relative to link origin

               // pick a random heading within the sector the unit lies in relative to the link
               if( dy < 0 && absDx < 0 ) {
                  // The sign tests pick a quadrant and the magnitude comparison halves it, giving
                  // eight sectors with base offsets 0, 4, 8 up to 28. (dx&3) gives 0 to 3 and
                  // (dx>>>31) gives 0 or 1 from the sign bit, so 0 to 4 is added on top of
                  // Particle2.headingBias. For example, dx = -2 adds 2 + 1 = 3.
                  dx = random.nextInt();
                  if( dy < absDx )
                     currentUnit.lastHeading = ( dx&3 ) + ( dx>>>31 )+ Particle2.headingBias;
                  else
                     currentUnit.lastHeading = ( dx&3 ) + ( dx>>>31 )+ Particle2.headingBias + 4;

               }else if( dy < 0 && absDx >= 0 ) {
                  dx = random.nextInt();
                  if( -dy < absDx )
                     currentUnit.lastHeading = ( dx&3 ) + ( dx>>>31 )+ Particle2.headingBias + 24;
                  else
                     currentUnit.lastHeading = ( dx&3 ) + ( dx>>>31 )+ Particle2.headingBias + 28;

               }else if( dy >= 0 && absDx < 0 ) {
                  dx = random.nextInt();
                  if( dy < -absDx )
                     currentUnit.lastHeading = ( dx&3 ) + ( dx>>>31 )+ Particle2.headingBias + 8;
                  else
                     currentUnit.lastHeading = ( dx&3 ) + ( dx>>>31 )+ Particle2.headingBias + 12;

               }else if( dy > 0 && absDx >= 0 ) {
                  // A unit with dy exactly 0 and absDx not negative matches none of the four
                  // branches and keeps its previous lastHeading.
                  dx = random.nextInt();
                  if( dy > absDx )
                     currentUnit.lastHeading = ( dx&3 ) + ( dx>>>31 )+ Particle2.headingBias + 16;
                  else
                     currentUnit.lastHeading = ( dx&3 ) + ( dx>>>31 )+ Particle2.headingBias + 20;
               }

               // Thrust with thrustForce is applied every call, but only when not in FX mode and
               // a link exists.
               currentUnit.thrust(thrustForce);
            }
            // driftStep reaches every unit in both modes; both initLevel settings make it 0.
            currentUnit.velY += driftStep;
         }
      } // if unitCount > 0

      if( Shoals.fx == false && linkCount > 0 ) {
         // On each axis a link gains or loses steerStep toward the mouse; an axis where the two
         // are equal is left unchanged.
         for( innerIndex = 0; innerIndex < linkCount; innerIndex++ ) {          // steer links towards the mouse position
            if( links[innerIndex].posX < ShoalsCanvas.mouseX ) {
               links[innerIndex].velX += steerStep;
            }else if( links[innerIndex].posX > ShoalsCanvas.mouseX ) {
               links[innerIndex].velX -= steerStep;
            }

            if( links[innerIndex].posY < ShoalsCanvas.mouseY ) {
               links[innerIndex].velY += steerStep;
            }else if( links[innerIndex].posY > ShoalsCanvas.mouseY ) {
               links[innerIndex].velY -= steerStep;
            }

            links[innerIndex].velY += driftStep;
         }
      }
   }

//-----------------------------------------------------------------------------------------------------------------
   public final static void resolvePair() {
      radiusSum = currentUnit.radius + otherUnit.radius;                                // sum of radii for testing collision between sphere-like objects
      dx = currentUnit.posX - otherUnit.posX;                                           // x-distance between particle centers
      absDx = dx < 0 ? -dx : dx;                                                            // x-distance (absolute)

      if( absDx < radiusSum ) {                                                             // if units might overlap...
         dy = currentUnit.posY - otherUnit.posY;                                        // y-distance between particle centers
         absDy = dy < 0 ? -dy : dy;                                                         // y-distance (absolute)
       if( absDy < radiusSum ) {
           // Cheap corner cut before any multiplication. With radiusSum 1000, a pair at absDx 900
           // passes only if absDy is below 600. Every overlapping pair still passes, since inside
           // the circle absDx+absDy is at most about 1.41 times radiusSum.
           if( radiusSum+(radiusSum>>1) - absDx > absDy ) {
           // Distances are shifted down to whole units before squaring so the squares fit in an
           // int. A 200-unit gap is 51200 in fixed point, whose square would overflow; 200 squared
           // is 40000.
           scaledDx = absDx>>shiftBits;
           scaledDy = absDy>>shiftBits;
           distSq = scaledDx*scaledDx+scaledDy*scaledDy;                                      // distance-squared between particle's scaled centers

           // From here radiusSum is in whole units, matching distSq, so the overlap below is also
           // in whole units.
           radiusSum >>= shiftBits;
           radiusSqScaled = radiusSum*radiusSum;                                             // squared sum of radii

           if( distSq < radiusSqScaled ) {                                                    // if particles actually overlap closer than a radius (fine collision detection)...
              distSq = MathUtil.sqrt(1+distSq);                                                  // ...get their distance to do collision resolution, avoiding division by zero
              // dx and dy are still fixed point while distSq now holds the whole-unit distance, so
              // pushX and pushY form a direction scaled by 256. For example, dx 2560 and dy 0 give
              // a distance of sqrt(101), 10 as an integer, and pushX 256.
              pushX = dx/ distSq;                                                             // get scaled (balanced by distance) x-direction unit vector
              pushY = dy/ distSq;                                                             // get scaled (balanced by distance) y-direction unit vector

              scaledDx = currentUnit.velX - otherUnit.velX;
              scaledDy = currentUnit.velY - otherUnit.velY;                                               // relative velocity between particles

              // Relative velocity is projected onto the contact direction. The shift removes the
              // 256 scale of pushX and pushY, leaving velocity units.
              pushStrength = (scaledDx*pushX+scaledDy*pushY)>>shiftBits;                   // dot product of velocity vectors, scaled down to avoid overflow
              pushStrength = pushStrength < 0 ? -pushStrength : pushStrength;                    // get absolute dot product

              // PARTICLE/OBSTACLE COLLISION RESOLUTION
              // the push grows with the overlap depth
              minSeparation = (radiusSum-distSq)<<7;

              // minSeparation already holds the overlap in whole units times 128; radii summing to
              // 20 units at a distance of 15 give 5<<7 = 640. pushBias adds a fixed amount to
              // every contact before the cap.
              minSeparation += pushBias;

              if( minSeparation > maxPush ) // cap the repulsive force
               minSeparation = maxPush;
              // The push is at least the overlap term, so overlapping pairs with no closing speed
              // are still driven apart. A fast approach uses its own larger projected speed
              // instead.
              if( pushStrength < minSeparation ) {
               pushStrength = minSeparation;
              }

              pushX *= pushStrength;                                                           // adjustment vector x-component
              pushY *= pushStrength;                                                           // adjustment vector y-component

              // The same shifted amount is added to one particle and subtracted from the other, so
              // the pair's summed velocity is unchanged. Since dx is currentUnit minus otherUnit,
              // the pair is pushed apart. Example: 256 * 640 = 163840, and >>9 gives 320 per axis.
              currentUnit.velX += pushX>>9;                                                      // apply velocity adjustment immediately, remove scaling factor
              currentUnit.velY += pushY>>9;

              otherUnit.velX -= pushX>>9;
              otherUnit.velY -= pushY>>9;

           }
          }
       }
      }
   }

//-----------------------------------------------------------------------------------------------------------------
   public final static Particle2 findUnitLinear( int x, int y ){                                    // test all units
      // Same hit test as findUnitInCell over the combined unit and link range; returns the first
      // match, or null when there is none or both counts are 0.
      for( loopIndex = 0; loopIndex < unitCount+linkCount; loopIndex++ ) {
         selectCurrent();

         radiusSum = currentUnit.radius;                                                   // radius for the hit test
         dx = currentUnit.posX-x;                                                          // x-distance to particle center
         absDx = dx < 0 ? -dx : dx;                                                          // x-distance (absolute)

         if( absDx < radiusSum ) {                                                           // if the point might be inside...
            dy = currentUnit.posY-y;                                                       // y-distance to particle center
            absDy = dy < 0 ? -dy : dy;                                                      // y-distance (absolute)

            if( absDy < radiusSum ) {
               scaledDx = absDx>>shiftBits;                                                        // scaled distance for testing with squared radii
               scaledDy = absDy>>shiftBits;
               distSq = scaledDx*scaledDx+scaledDy*scaledDy;                                      // distance-squared to particle's scaled center

               radiusSqScaled = radiusSum>>shiftBits;                                              // squared radius
               radiusSqScaled *= radiusSqScaled;

               if( distSq < radiusSqScaled ) {                                                    // if the point lies within the radius...
                  return currentUnit;
               }
            }
         }
      }
      return null;
   }

//-----------------------------------------------------------------------------------------------------------------
   public final static Particle2 findUnitAt( int x,int y ){
      if( Shoals.useQuadraticAlgorithm )
         return findUnitLinear( x,y );

      // >>> maps negative coordinates to very large cell numbers (x = -1 with shift 14 gives
      // 262143), which the clamps below pull onto the last cell.
      cellX = x >>> SpatialGrid.shift;
      cellY = y >>> SpatialGrid.shift;                                     // map x,y to grid cell

      if( cellX < 0 ) cellX = 0;
      if( cellX >= SpatialGrid.cellsX ) cellX = SpatialGrid.cellsX-1;
      if( cellY < 0 ) cellY = 0;
      if( cellY >= SpatialGrid.cellsY ) cellY = SpatialGrid.cellsY-1;

      // A point query checks the own cell and all eight neighbours, not the half used for
      // collisions. The order is own cell, left column, right column, above, then below. The first
      // hit wins, so overlapping particles resolve to whichever is found first.
      currentCell = SpatialGrid.cells[cellX][cellY];
      currentUnit = findUnitInCell(x,y);                   // test particles in current cell
      if( currentUnit != null ) return currentUnit;

      if( cellX > 0 ) {                                                                        // test left neighbour cell and its top & bottom diagonals (if possible)
         currentCell = SpatialGrid.cells[cellX-1][cellY];
         currentUnit = findUnitInCell(x,y);                // test particles in this cell
         if( currentUnit != null ) return currentUnit;

         if( cellY > 0 ) {                                                                     // ...and upper left diagonal
            currentCell = SpatialGrid.cells[cellX-1][cellY-1];
            currentUnit = findUnitInCell(x,y);             // test particles in this cell
            if( currentUnit != null ) return currentUnit;
         }

         if( cellY < SpatialGrid.cellsY-1 ) {                                          // ...and lower left diagonal
            currentCell = SpatialGrid.cells[cellX-1][cellY+1];
            currentUnit = findUnitInCell(x,y);             // test particles in this cell
            if( currentUnit != null ) return currentUnit;
         }
      }

      if( cellX < SpatialGrid.cellsX-1 ) {                                                                       // test right neighbour cell and its top & bottom diagonals (if possible)
         currentCell = SpatialGrid.cells[cellX+1][cellY];
         currentUnit = findUnitInCell(x,y);                // test particles in this cell
         if( currentUnit != null ) return currentUnit;

         if( cellY > 0 ) {                                                                     // ...and upper right diagonal
            currentCell = SpatialGrid.cells[cellX+1][cellY-1];
            currentUnit = findUnitInCell(x,y);             // test particles in this cell
            if( currentUnit != null ) return currentUnit;
         }

         if( cellY < SpatialGrid.cellsY-1 ) {                                          // ...and lower right diagonal
            currentCell = SpatialGrid.cells[cellX+1][cellY+1];
            currentUnit = findUnitInCell(x,y);             // test particles in this cell
            if( currentUnit != null ) return currentUnit;
         }
      }

      if( cellY > 0 ) {                                                                                       // test upper neighbour cell (if possible)
         currentCell = SpatialGrid.cells[cellX][cellY-1];
         currentUnit = findUnitInCell(x,y);                  // test particles in this cell
         if( currentUnit != null ) return currentUnit;
      }

      if( cellY < SpatialGrid.cellsY-1 ) {                                                                                // test lower neighbour cell (if possible)
         currentCell = SpatialGrid.cells[cellX][cellY+1];
         currentUnit = findUnitInCell(x,y);                  // test particles in this cell
         if( currentUnit != null ) return currentUnit;
      }

      return null;
   }

   /**
    * Tests the cell held in currentCell, which the caller sets first, and overwrites loopIndex and
    * currentUnit. A particle whose radius is below 256 scales to 0 and can never be hit.
    */
   public static Particle2 findUnitInCell(int x, int y){
      for( loopIndex = 0; loopIndex < currentCell.count; loopIndex++ ) {                        // test particles in cell
         currentUnit = currentCell.items[loopIndex];

         dx = currentUnit.posX-x;                                                          // x-distance to particle center
         absDx = dx < 0 ? -dx : dx;                                                          // x-distance (absolute)

         if( absDx < currentUnit.radius ) {                                                           // if the point might be inside...
            dy = currentUnit.posY-y;                                                       // y-distance to particle center
            absDy = dy < 0 ? -dy : dy;                                                      // y-distance (absolute)

            if( absDy < currentUnit.radius ) {
               scaledDx = absDx>>shiftBits;                                                        // scaled distance for testing with squared radii
               scaledDy = absDy>>shiftBits;
               distSq = scaledDx*scaledDx+scaledDy*scaledDy;                                      // distance-squared to particle's scaled center

               radiusSqScaled = currentUnit.radius>>shiftBits;                                              // squared radius
               radiusSqScaled *= radiusSqScaled;

               if( distSq < radiusSqScaled ) {                                                    // if the point lies within the radius...
                  return currentUnit;
               }
            }
         }
      }
      return null;
   }

   //-----------------------------------------------------------------------------------------------------------------
   // PROCEDURES FOR DRAWING UNITS AND LINKS ------------------------//-----------------------------------------------------------------------------------------------------------------
   public final static void drawUnits() {
      Painter.lastColor = -1;                                     // force the color to be set again
      for( unitLoopIndex = 0; unitLoopIndex < unitCount; unitLoopIndex++ ) {
         units[unitLoopIndex].draw();                                 // draw unit
      }
   }

   public final static void eraseUnits() {
      Painter.graphics.setColor( Painter.blackColor );
      for( unitLoopIndex = 0; unitLoopIndex < unitCount; unitLoopIndex++ ) {               // erase all units
         units[unitLoopIndex].erase();
      }
   }

   public final static void updateUnits() {
      Painter.graphics.setColor( Painter.blackColor );
      for( unitLoopIndex = 0; unitLoopIndex < unitCount; unitLoopIndex++ ) {
         units[unitLoopIndex].update();                                 // update unit
      }
   }

   public final static void drawLinks() {
      Painter.lastColor = -1;                         // force the color to be set again
      for( unitLoopIndex = 0; unitLoopIndex < linkCount; unitLoopIndex++ ) {
         links[unitLoopIndex].draw();                                 // draw link
      }
   }

   public final static void updateLinks() {
      Painter.graphics.setColor( Painter.whiteColor );
      for( unitLoopIndex = 0; unitLoopIndex < linkCount; unitLoopIndex++ ) {
         links[unitLoopIndex].update();                                // update link
      }
   }

   public final static void eraseLinks() {
      Painter.graphics.setColor( Painter.blackColor );
      for( unitLoopIndex = 0; unitLoopIndex < linkCount; unitLoopIndex++ ) {
         links[unitLoopIndex].erase();    // clear link's area
      }
   }

   // CHANGE UNITS --------------------------------//-----------------------------------------------------------------------------------------------------------------
   public static void setUnitSize(int val) {
      // Only units are resized. The grid cell size is computed from unitSize and linkSize only in
      // rebuildGrid.
      unitSize = val;
      for( loopIndex = 0; loopIndex < unitCount; loopIndex++ ) {
         units[loopIndex].setSize(val);
      }
      for( loopIndex = 0; loopIndex < Particle2.imageCount; loopIndex++ ) {
         Particle2.images[loopIndex] = null;          // drop shapes cached for the old size
      }
   }

   public static void setLinkSize(int val) {
      // Only links are resized, and the cell size depends on rebuildGrid in the same way.
      linkSize = val;
      for( unitLoopIndex = 0; unitLoopIndex < linkCount; unitLoopIndex++ ) {
         links[unitLoopIndex].setSize(val);
      }
      Particle2.image = null;                    // drop shape cached for the old size
   }

   //-----------------------------------------------------------------------------------------------------------------
   // ADD AND REMOVE UNITS ------------------------//-----------------------------------------------------------------------------------------------------------------
   public final static void syncUnitCount() {
      // Grows one unit at a time, and each addRandomUnit copies the whole array; going from 0 to
      // 600 copies 179700 references. Shrinking drops trailing units and leaves the array length
      // as is. rebuildGrid then re-files every particle.
      if( targetUnitCount != unitCount ) {    // update number of units according to target count
         while( targetUnitCount > unitCount ) {
            addRandomUnit();
         }
         while( targetUnitCount < unitCount ) {
            removeLastUnit();
         }
         rebuildGrid();
      }
   }

   public final static void syncLinkCount() {
      // Shrinking only lowers linkCount; the dropped links stay in the array past the count.
      if( targetLinkCount != linkCount ) {    // update number of links according to target count
         while( targetLinkCount > linkCount ) {
            addRandomLink();
         }
         while( targetLinkCount < linkCount ) {
            linkCount--;
         }
         rebuildGrid();
      }
   }

   // creates a brand new unit, random placement mode
   public final static void addRandomUnit() {
      unitCount++;                                     // increase unit counter
      // The array is reallocated at exactly unitCount, so any slots left past the count by earlier
      // removals are dropped here.
      unitsTemp = new Particle2[unitCount];               // allocate individual place in temp array
      for( loopIndex = 0; loopIndex < unitCount-1; loopIndex++ ) unitsTemp[loopIndex] = units[loopIndex];     // transfer old units

      if( unitCount > 1 ) {
         // random.nextInt is given the number of old units. The offset random.nextInt(256) is on the
         // scale of one whole unit, since 256 = 1<<shiftBits.
         loopIndex = random.nextInt( unitCount-1 );                   // create new unit near random old unit (same shade and size)
         pushX = units[loopIndex].posX+random.nextInt( 256 );
         pushY = units[loopIndex].posY+random.nextInt( 256 );
         unitsTemp[unitCount-1] = new Particle2(pushX,pushY,random.nextInt() );
         unitsTemp[unitCount-1].shade = units[loopIndex].shade;
         unitsTemp[unitCount-1].setSize( units[loopIndex].size );

      }else {

         // The first unit has no neighbour to copy, so it gets a canvas position shifted into
         // fixed point.
         pushX = random.nextInt( ShoalsCanvas.canvasWidth )<<shiftBits;
         pushY = random.nextInt( ShoalsCanvas.canvasHeight )<<shiftBits;
         unitsTemp[unitCount-1] = new Particle2(pushX,pushY,random.nextInt() );
      }
      units = unitsTemp;                                // copy references to old particles, then change pointer to new array
   }

   /**
    * The parameters pushX and pushY shadow the static fields of the same name, which stay
    * unchanged. Shade, flags and size come from the caller instead of a neighbour.
    */
   public final static void addUnitAt(int pushX, int pushY, int shade, int size, int flag) {
      unitCount++;                                     // increase unit counter
      unitsTemp = new Particle2[unitCount];               // allocate individual place in temp array
      for( loopIndex = 0; loopIndex < unitCount-1; loopIndex++ ) unitsTemp[loopIndex] = units[loopIndex];     // transfer old units

      if( unitCount > 0 ) {                            // the caller gives every value, so the first unit needs no neighbour
         unitsTemp[unitCount-1] = new Particle2( pushX, pushY , random.nextInt() );
         unitsTemp[unitCount-1].shade = shade;
         unitsTemp[unitCount-1].flags = flag;
         unitsTemp[unitCount-1].setSize( size );

      }
      units = unitsTemp;                                // copy references to old particles, then change pointer to new array
   }

   // creates a brand new link, random placement mode
   public final static void addRandomLink() {
      linkCount++;                                     // increase link counter
      linksTemp = new PictureVertex[linkCount];               // allocate individual place in temp array
      for( loopIndex = 0; loopIndex < linkCount-1; loopIndex++ ) linksTemp[loopIndex] = links[loopIndex];     // transfer old links

      if( linkCount > 1 ) {
         loopIndex = random.nextInt( linkCount-1 );                   // create new link near random old link (same shade and size)
         pushX = links[loopIndex].posX+random.nextInt( 256 );
         pushY = links[loopIndex].posY+random.nextInt( 256 );
         linksTemp[linkCount-1] = new PictureVertex(pushX,pushY,random.nextInt() );
         linksTemp[linkCount-1].shade = links[loopIndex].shade;
         linksTemp[linkCount-1].setSize( links[loopIndex].size );

      }else {
         pushX = random.nextInt( ShoalsCanvas.canvasWidth )<<shiftBits;
         pushY = random.nextInt( ShoalsCanvas.canvasHeight )<<shiftBits;
         linksTemp[linkCount-1] = new PictureVertex(pushX,pushY,random.nextInt() );

      }
      links = linksTemp;                                // copy references to old particles, then change pointer to new array
   }

   public final static void removeLastUnit() {
      if( unitCount > 0 ) {
         StickPool.removeAttached( units[unitCount-1] );            // must remove sticks before removing the unit from the list!!!
         unitCount--;
      }
   }

   /**
    * Matches by reference, looking for the same object among both units and links.
    */
   public final static void removeUnit( Particle2 unit ) {
      for( loopIndex = 0; loopIndex < unitCount; loopIndex++ ) { // search the units
         if( units[loopIndex] == unit )
            removeUnitAt(loopIndex);
      }

      for( loopIndex = 0; loopIndex < linkCount; loopIndex++ ) { // search the links
         if( links[loopIndex] == unit )
            removeLinkAt(loopIndex);
      }
   }

   public final static void removeUnitAt( int ndx ) {
      Painter.graphics.setColor( Painter.blackColor );
      units[ndx].erase();
      StickPool.removeAttached(units[ndx]);      // must remove sticks before removing the unit from the list!!!
      if( unitCount > 0 ) {
         currentUnit = units[ndx];
         // Swap-remove: the last unit fills slot ndx and the removed one is parked just past the
         // count. Removal is constant time but reorders units, so an index from indexOfUnit is
         // stale afterwards. ndx must be below unitCount.
         units[ndx] = units[unitCount-1];                           // quick remove from array of known units: swap to end and remove
         units[--unitCount] = currentUnit;
      }else {
        unitCount--;
      }
   }

   public final static void removeLinkAt( int ndx ) {
      Painter.graphics.setColor( Painter.blackColor );
      links[ndx].erase();
      StickPool.removeAttached(links[ndx]);     // must remove sticks before removing the link from the list!!!
      if( linkCount > 0 ) {
         tempLink = links[ndx];
         // Same swap-remove for links: the last link moves into ndx and the removed one is kept
         // just past linkCount.
         links[ndx] = links[linkCount-1];                           // quick remove from array of known links: swap to end and remove
         links[--linkCount] = tempLink;
      }else {
         linkCount--;
      }
   }

   //-----------------------------------------------------------------------------------------------------------------
   // UTILITY METHODS --------------------------//-----------------------------------------------------------------------------------------------------------------
   public final static int unitDistance( Particle2 unit0, Particle2 unit1 ) {
      // >> binds more loosely than -, so the difference is taken in fixed point and then reduced
      // to whole units. A posX gap of 2560 with equal posY gives 10. Writes innerIndex, dx and
      // distSq.
      innerIndex = unit0.posX-unit1.posX>>shiftBits;
      dx = unit0.posY-unit1.posY>>shiftBits;
      distSq = innerIndex*innerIndex+dx*dx;
      return MathUtil.sqrt( distSq );                     // return unit distance
   }

   /**
    * Searches units only; a link or an object not in the array gives -1.
    */
   public final static int indexOfUnit( Particle2 unit ) {
      for( loopIndex = 0; loopIndex < unitCount; loopIndex++ ) {                                   // array index of unit
         if( units[loopIndex] == unit ) return loopIndex;
      }
      return -1;
   }

   // erase units whose pending-cleanup flag is set and clear that flag
   public final static void clearPendingFlags() {
      // Only units are checked. Each flagged unit is erased once and its bit cleared, so a later
      // call skips it.
      for( loopIndex = 0; loopIndex < unitCount; loopIndex++ ) {
         if( ( units[loopIndex].flags&0x2000000) != 0 ) {
            units[loopIndex].erase();
            units[loopIndex].flags &= ~( 0x2000000 );
         }
      }
   }
} // public class GameWorld {
