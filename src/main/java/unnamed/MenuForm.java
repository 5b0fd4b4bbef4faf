package unnamed;

import java.util.Vector;

/**
 *  Base class for menu screens: a list of items navigated with the
 *  cursor, showing the intro dialog on first run and the dialogs
 *  chosen from the menu.
 * */
public abstract class MenuForm extends BaseScreen {
	/** The application game state required for it's services. */
	private final AppState state;
	/** Kinds of the menu items. */
	private int[] itemKinds;
	
	/** Current cursor position; can be -1 if the cursor in invisible. */
	protected int cursor;
	/** Item chosen with the fire key. */
	private int activeIndex;
	
	/** Index which will be selected when animation ends..
	 *  Ignored if the animation is currently not performed.. */
	private int nextIndex = -1;
	
	public ChoiceDialog dialog;
	private ChoiceDialog pendingDialog;
	/**
	 *  The phase in which the state is, could be:
	 *  <ul>
	 *  <li>0 - initial state, sets the deadline and moves on
	 *  <li>1 - waits for the deadline, then switches to 2
	 *  <li>2 - menu is shown; the pending dialog is displayed
	 *          once the screen is visible, a cursor move switches to 3
	 *  <li>3 - moves the cursor once the deadline is reached,
	 *          then returns to 2
	 *  <li>4 - sets the deadline and switches to 5
	 *  <li>5 - waits for the deadline, then switches to 6
	 *  <li>6 - performs the chosen item's action, then switches to 7
	 *  <li>7 - finished
	 *  </ul>
	 * */
	private int phase;
	/** Time when the current phase's wait ends. */
	private long phaseDeadline;
	
	/* State dialog parameters */
	private String[] dialogLabels;
	private int[] labelResults;
	
	/* Option Menu parameters */
	private String[] menuLabels; 
	private int[] menuResults;
	
	/* Constants */
	/** Message which makes the form call onDialogDone(). */
	private static final Object dialogToken = new Object();
	
	/**
	 *  Creates the menu and, on first run, its intro dialog.
	 * */
	public MenuForm(GameView view, int[] itemKinds) {
		super(view, 240, 320);
		
		state = this.view.midlet;
		this.itemKinds = itemKinds;
		cursor = 0;
		phase = 0;
		// The flag is set before anything else, so the intro dialog is offered at most once per
		// application state.
		if (!state.introShown) {
			state.introShown = true;
			if (!state.skipIntro) {
				/* First run, show the intro dialog */
				if (state.accepted) {
					dialogLabels = new String[] { "OK" };
					// Each label's result code drives handleDialogResult. Codes 0 and 3 go on to
					// the next dialog. Code 2 posts event 10, the same event the close prompt
					// sends.
					labelResults = new int[] { 3 };
				}
				else {
					dialogLabels = new String[] { "Accept", "Exit" };
					labelResults = new int[] { 0, 2 };
				}
				// Only the dialog is built here; render shows it once the form is visible.
				pendingDialog = ChoiceDialog.createOfKind(this.view, 1, "You say: fruits, you think: okay, you think: great, right? Unfortunately, lately things were not  looking so good. Of course, the science is to blame. First, genetically modified watermelons wanted more and more space and more confortable places on the markets. Then the genetically modified bananas have joined them in their demans (they wanted to get rid of their curves), and then the oranges (they wanted to be red), melons, tangerines, and the whole lot that grew on trees. The fruits were beginning to rise up (kind of) and the frightened sellers from all over the world started to close their shops! Luckily, it's not too late to stop those vitamin monsters from taking over the planet. Grab a special fruit stoner which will transform those charging and armed fruits into a helpless and and harmless jam. Humanity is counting on you!\n\nBubbles were a popular game among people for years. Our game is different, not because it's just unique, you know - not the same, but different. Our game is AMAZING! We offer you three different game modes, plus exciting super powers that will turn you into a BubbleMan. You have a Ranking list, dangerous skulls and priceless trophies. The game itself is extra easy and just epic, and you will find subtle differences on each level. We hope that Bubbles will rise up to your expectations and you will stay with us for a long time.\n\nControls: Use the joystick and soft keys to navigate the application. Confirm your selection by pressing the joystick (fire button). You can also use the keys 2,8,4,6 and 5 respectively as up, down, left, right and fire. Instead of the function keys you can use the keys 1 and 3.\n\nGame version 1.4\nFruit Bubbles by Example Studio", dialogLabels);
			}	
		}
		
		// Without an intro dialog, the subclass may supply a dialog to show first.
		if (pendingDialog == null) pendingDialog = createDialog();
	}
	
	public ChoiceDialog createDialog() {
		return null;
	}
	public abstract void onDialogDone();
	
	public boolean onMessage(Object extra) {
		if (!super.onMessage(extra)) {
			super.onMessage(extra);
			// Only the private token triggers onDialogDone, so other messages cannot finish the
			// form.
			if (extra == dialogToken) {
				onDialogDone();
				return true;
			}
		}
		return false;
	}
	
	/** Handles dialog change by flushing one of buttons. */
	public void handleDialogResult(Object extra) {
		switch (dialog.kind) {
			case 1:
				// The selected button is mapped through labelResults, not used directly.
				switch (labelResults[dialog.getSelectedIndex()]) {
					case 0: case 3:
						/* Show the next dialog, if any */
						dialog = state.hasPendingDialog() ? createDialog() : GameView.emptyBackground;
						break;
					case 2:
						dialog = null;
						state.postEvent(10, null);
						break;
				}
				break;
			case 4:
				dialog.getSelectedIndex();
				/* falls through */
			default:
				dialog = null;
				break;
			case 5:
				// Kind 5 is the close prompt, where index 1 is "Yes". Phase 6 then performs the
				// active item's action.
				if (dialog.getSelectedIndex() == 1) phase = 6;
				dialog = null;
				break;
		}
		if (dialog == GameView.emptyBackground) {
			dialog = null;
			return;
		}
		/* Push the newly created dialog screen */
		view.setBackground(dialog);
	}
	
	public boolean handleKey(int type, int code) {
		// Keys move or activate items only in phase 2, while no dialog is shown or waiting.
		if (phase == 2 && dialog == null && pendingDialog == null) {
			switch (code) {
				case -2: // down
				case -1: // up
					if (type == 1) break;
					// A hidden cursor reappears at the first item when moving down, or at the last
					// item when moving up.
					if (cursor == -1) cursor = code == -2 ? 0 : itemKinds.length - 1;
					/* Move the cursor to the chosen element */
					else nextIndex = (cursor + itemKinds.length + (code == -2 ? 1 : -1)) % itemKinds.length;
					break;
				case -5: // fire
					if (type != 0 || cursor == -1)
						break;
					activeIndex = cursor;
					switch (itemKinds[cursor]) {
						case 4:
							dialog = ChoiceDialog.createOfKind(view, 5, "Close the application?", new String[] { "No!", "Yes" });
							view.setBackground(dialog);
							break;
						case 0:
							phase = 6;
							break;
						case 1:
							Vector defaultLabels = new Vector(9);
							Vector defaultResults = new Vector(9);
							defaultLabels.addElement("Close");
							defaultResults.addElement(new Integer(3));
							
							menuLabels = new String[defaultLabels.size()];
							menuResults = new int[menuLabels.length];
							
							for (int i = 0; i < menuLabels.length; i++) {
								menuLabels[i] = (String) defaultLabels.elementAt(i);
								menuResults[i] = ((Integer) defaultResults.elementAt(i)).intValue();
							}
							int cancel = -1;
							for (int i = 0; i < menuResults.length; ++i) {
								if (menuResults[i] == 3) {
									cancel = i;
									break;
								}
							}
							// If no button has result 3, the first button is preselected.
							if (cancel == -1 && menuResults.length > 0)
								cancel = 0;
							dialog = ChoiceDialog.createChoice(view, "You say: fruits, you think: okay, you think: great, right? Unfortunately, lately things were not  looking so good. Of course, the science is to blame. First, genetically modified watermelons wanted more and more space and more confortable places on the markets. Then the genetically modified bananas have joined them in their demans (they wanted to get rid of their curves), and then the oranges (they wanted to be red), melons, tangerines, and the whole lot that grew on trees. The fruits were beginning to rise up (kind of) and the frightened sellers from all over the world started to close their shops! Luckily, it's not too late to stop those vitamin monsters from taking over the planet. Grab a special fruit stoner which will transform those charging and armed fruits into a helpless and and harmless jam. Humanity is counting on you!\n\nBubbles were a popular game among people for years. Our game is different, not because it's just unique, you know - not the same, but different. Our game is AMAZING! We offer you three different game modes, plus exciting super powers that will turn you into a BubbleMan. You have a Ranking list, dangerous skulls and priceless trophies. The game itself is extra easy and just epic, and you will find subtle differences on each level. We hope that Bubbles will rise up to your expectations and you will stay with us for a long time.\n\nControls: Use the joystick and soft keys to navigate the application. Confirm your selection by pressing the joystick (fire button). You can also use the keys 2,8,4,6 and 5 respectively as up, down, left, right and fire. Instead of the function keys you can use the keys 1 and 3.\n\nGame version 1.4\nFruit Bubbles by Example Studio", menuLabels, cancel != -1 ? cancel : 0);
							view.setBackground(dialog);
							break;
					}
					break;
			}
		}
		return false;
	}
	
	/**
	 *  Advances the phase of the form according to the current time.
	 * */
	public boolean update() {
		int next = -1;
		switch (phase) {
			case 0:
				// The deadline is now, and this case falls through, so phase 1 passes on the same
				// frame.
				phaseDeadline = now;
				next = 1;
			case 1:
				if (now >= phaseDeadline) next = 2;
				break;
			case 2:
				if (shown && pendingDialog != null) {
					// The pending dialog is queued only once the form is visible, so it is not
					// lost before the first frame is shown.
					view.queueBackground(dialog = pendingDialog);
					pendingDialog = null;
				}
				if (nextIndex == -1) break;
				phaseDeadline = now;
				next = 3;
				/* falls through */
			case 3:
				// After falling through from phase 2 the deadline is now, so the cursor moves on
				// the same frame.
				if (now >= phaseDeadline) {
					/* Perform the index set */
					cursor = nextIndex;
					nextIndex = -1;
					next = 2;
				}
				break;
			case 4:
				next = 5;
				phaseDeadline = now;
			case 5:
				if (now >= phaseDeadline) next = 6;
				break;
			case 6: {
				switch (itemKinds[activeIndex]) {
					case 0:
						// The token comes back through onMessage, which then calls onDialogDone.
						state.postEvent(17, dialogToken);
						break;
					case 4:
						state.postEvent(10, null);
						break;
				}
				// Phase 7 has no case, so once the action has run the form stays idle.
				next = 7;
				break;
			}
		}
		if (next != -1) phase = next;
		return false;
	}
}
