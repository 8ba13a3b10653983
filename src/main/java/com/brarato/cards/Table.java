/*
 * Draws a solitaire game held by the Storage singleton and turns touch gestures into game actions.
 * initCards builds one CardDrawable per card and one DrawnStack per stack. onDraw lays out the
 * stacks from the game's Layout and sizes cards to fit. It draws each stack, records on-screen
 * positions and top-card flags, then draws dragged and animated cards above everything.
 * onTouchEvent hit-tests against those recorded positions through getStackAt and getCardAt, so
 * touches are matched against the last drawn frame. Animations are advanced from onDraw, one
 * queued game action at a time, and a Listener is told the game id when a win is detected.
 */
package com.brarato.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brarato.cards.game.Animation;
import com.brarato.cards.game.AnimationTalon;
import com.brarato.cards.game.BeleagueredCastle;
import com.brarato.cards.game.Card;
import com.brarato.cards.game.Constraint;
import com.brarato.cards.game.Game;
import com.brarato.cards.game.Layout;
import com.brarato.cards.game.Stack;
import com.brarato.cards.game.actions.Action;
import com.brarato.cards.game.actions.MultiAction;
import com.brarato.cards.game.actions.ReplenishAction;
import com.brarato.cards.game.actions.TalonAction;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Table extends View {
	/**
	 * Read from the exampleDimension styled attribute and used as the text size of mTextPaint,
	 * which labels a card only when no card bitmap is available.
	 */
	private float mExampleDimension = 0;
	private int mExampleColor = Color.RED;
	/**
	 * May be null; both win checks test it before calling.
	 */
	Listener listener;
	private Matrix mIdentity;
	private TextPaint mTimePaint;
	/**
	 * Animation duration in milliseconds. It shrinks by 10% for each chained queued action (500,
	 * 450, 405, ...) down to a floor of 10, and returns to 500 once the queue is empty.
	 */
	double animationSpeed = 500;
	
	/**
	 * The same drawables are held in cards for ordered hit-test scans and in cardMap for lookup by
	 * Card.
	 */
	List<CardDrawable> cards;
	Map<Card, CardDrawable> cardMap;

	/**
	 * Screen rectangle of each stack in view coordinates, rewritten on every onDraw.
	 */
	Map<Stack, DrawnStack> stacks;
	/**
	 * Index 0 is the touched card; later entries are cards lying beneath it in the same stack,
	 * added by the ServesThree rule or by the upward drag gesture.
	 */
	List<Card> draggedCards;
	/**
	 * touchX/touchY hold the latest move position; firstX/firstY anchor the vertical grow/shrink
	 * gesture and are moved after each change.
	 */
	float touchX, touchY, firstX, firstY;
	/**
	 * Sized to the current card size and regenerated in onDraw when the card width changes.
	 */
	Bitmap emptyStack, emptyFoundation;

	/**
	 * While non-null, all touch input is swallowed.
	 */
	Animation currentAnimation;
	/**
	 * Set when a drag starts on a ServesThree stack; it disables the grow/shrink gesture so the
	 * group stays fixed.
	 */
	boolean draggingMultiReplenish;
	/**
	 * Remembers the stack of the last tap on an empty area; a second consecutive tap on the same
	 * stack requests a replenish.
	 */
	Stack lastTouchedStack;
    /**
     * Shared by every instance and reused by drawEmptyStack for each glyph measurement.
     */
    static Rect bounds = new Rect();

	/**
	 * Width or height may be negative for Left- or Up-growing stacks until getStackAt normalizes
	 * them.
	 */
	public class DrawnStack {
		public float x, y;
		float width;
		public float height;
	}

	public Table(Context context) {
		super(context);
		init(null, 0);
		// Identity matrix the overlay drawing helpers install before translating to window
		// coordinates.
		mIdentity= new Matrix();
	}

	public Table(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
		mIdentity= new Matrix();
	}

	public Table(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
		mIdentity= new Matrix();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * The TypedArray is only read here and recycled at the end, after its last use.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.Table, defStyle, 0);

		mExampleDimension = a.getDimension(
				R.styleable.Table_exampleDimension,
				mExampleDimension);

		// Size and colour are applied afterwards by invalidateTextPaintAndMeasurements.
		mTextPaint = new TextPaint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.LEFT);

		
		// Its text size is reset on every empty-stack draw to half the card height.
		mStackTextPaint = new TextPaint();
		mStackTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mStackTextPaint.setTextAlign(Paint.Align.CENTER);
		mStackTextPaint.setColor(Color.argb(100, 255, 255, 255));
		mStackTextPaint.setFakeBoldText(true);
		
		// Fixed 30-pixel text used by drawTimer.
		mTimePaint = new TextPaint();
		mTimePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTimePaint.setTextAlign(Paint.Align.LEFT);
		mTimePaint.setColor(Color.WHITE);
		mTimePaint.setTextSize(30);

		mStateTextPaint = new TextPaint();
		mStateTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mStateTextPaint.setTextAlign(Paint.Align.CENTER);
		mStateTextPaint.setColor(Color.WHITE);
		mStateTextPaint.setFakeBoldText(true);
		
		mStateTextPaintStroke = new TextPaint();
		mStateTextPaintStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
		mStateTextPaintStroke.setTextAlign(Paint.Align.CENTER);
		mStateTextPaintStroke.setColor(Color.BLACK);
		mStateTextPaintStroke.setStyle(Paint.Style.STROKE);
		mStateTextPaintStroke.setStrokeWidth(8f);
		mStateTextPaintStroke.setFakeBoldText(true);

		// Passed to drawBitmap for empty-stack images; onDraw sets its text size to a third of the
		// card height.
		mEmptyPaint = new Paint();
		mEmptyPaint.setColor(Color.argb(100,255,255,255));
		mEmptyPaint.setTextAlign(Paint.Align.CENTER);
		mEmptyPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		mCardPaint = new Paint();
		mCardPaint.setColor(Color.WHITE);
		mCardPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// Update TextPaint and text measurements from attributes
		invalidateTextPaintAndMeasurements();

		// cardWidth is still 0 at this point, so convertToBitmap returns null bitmaps; onDraw sees
		// emptyStack is null and regenerates them at the real size.
		if (Storage.getInstance().game != null) {
			initCards();
		}
		
		a.recycle();
	}
	
	
	/**
	 * The next onDraw re-places every card from the game's new state.
	 */
	public void undoAction() {
		Storage.getInstance().game.undoLastAction();
		invalidate();
	}

	
	
	/**
	 * Returns the live map itself, so callers see the updates onDraw makes.
	 */
	public Map<Card, CardDrawable> getCardMap() {
		return cardMap;
	}
	
	public Map<Stack, DrawnStack> getStacks() {
		return stacks;
	}
	

	/**
	 * Renders the drawable into a new ARGB_8888 bitmap of the given size. It returns null if
	 * either dimension is 0, as happens before the first layout. setBounds changes the passed
	 * drawable's bounds.
	 */
	public Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
		Bitmap mutableBitmap = null;
		if (widthPixels != 0 && heightPixels != 0) {
		    mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(mutableBitmap);
		    drawable.setBounds(0, 0, widthPixels, heightPixels);
		    drawable.draw(canvas);
		}

		return mutableBitmap;
	}

	/**
	 * Rebuilds all per-game view state. Call it after Storage's game is replaced; otherwise
	 * stacks.get and cardMap.get return null for the new game's objects, and onDraw dereferences
	 * those results.
	 */
	public void initCards() {
		cards = new ArrayList<CardDrawable>();
		cardMap = new HashMap<Card, CardDrawable>();
		stacks = new HashMap<Stack, DrawnStack>();
		
		draggedCards = new ArrayList<Card>();

		if (Storage.getInstance().game != null) {
			List<Card> allcards = Storage.getInstance().game.getCards();
			for (Card card : allcards) {
				CardDrawable d = new CardDrawable(card);
				cards.add(d);
				cardMap.put(card, d);
			}
			
			List<Stack> allstacks = Storage.getInstance().game.getStacks();
			for (Stack stack : allstacks) {
				stacks.put(stack, new DrawnStack());
			}

			ensureEmptyStackBitmapExists();
		}
	}
	
	
	/**
	 * On Lollipop and later the two-argument getDrawable is used with a null theme; older versions
	 * use the single-argument form.
	 */
	private void ensureEmptyStackBitmapExists() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			emptyStack = convertToBitmap(getResources().getDrawable(R.drawable.empty_stack, null), (int) cardWidth, (int) cardHeight);
			emptyFoundation = convertToBitmap(getResources().getDrawable(R.drawable.empty_foundation, null), (int) cardWidth, (int) cardHeight);
		} else {
			emptyStack = convertToBitmap(getResources().getDrawable(R.drawable.empty_stack), (int) cardWidth, (int) cardHeight);
			emptyFoundation = convertToBitmap(getResources().getDrawable(R.drawable.empty_foundation), (int) cardWidth, (int) cardHeight);
		}
	}

	private void invalidateTextPaintAndMeasurements() {
		mTextPaint.setTextSize(mExampleDimension);
		mTextPaint.setColor(mExampleColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every early return consumes the event. Input is ignored while animating, with no game
		// loaded, or after a win unless a drag is still in progress, which lets an in-flight drop
		// complete.
		if (currentAnimation != null) return true;

		if (Storage.getInstance().game == null) return true;
		if ((draggedCards == null || draggedCards.size() == 0) && Storage.getInstance().game.hasWon()) return true;

		float x = e.getX();
		float y = e.getY();

		// A down on the talon deals from it. A down on empty space tracks taps for replenishing. A
		// down on a top card starts a drag.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (draggedCards == null) {
				draggedCards = new ArrayList<>();
			}

			draggedCards.clear();

			// The talon is checked before cards, so tapping the talon's top card deals instead of
			// picking it up.
			Stack touchedStack = getStackAt(x, y);
			if (touchedStack != null && touchedStack.getName() == Stack.Name.Talon) {
				Action action = Storage.getInstance().game.generateTalonAction();

				if (action != null) {
					try {
						Storage.getInstance().game.animateAction(action);
					} catch (Game.TwoAnimationsExceptions twoAnimationsExceptions) {
						twoAnimationsExceptions.printStackTrace();
						return true;
					}
					invalidate();
				}
				return true;
			}

			// getCardAt only matches drawables flagged as top cards, so a tap can only pick up the
			// top card of a stack.
			Card touchedCard = getCardAt(x, y);
			if (touchedCard == null) {

				draggedCards.clear();

				touchedStack = getStackAt(x, y);
				// Tapping empty space outside any stack twice gives null both times and reaches
				// the else branch, where the null check skips the replenish.
				if (touchedStack != lastTouchedStack) {
					lastTouchedStack = touchedStack;
				} else {
					if (touchedStack != null) {
						ReplenishAction action = Storage.getInstance().game.generateReplenishActionFor(touchedStack);
						if (action != null) {
							// Replenish is performed directly, without the validity check or auto
							// moves a drop goes through.
							Storage.getInstance().game.performAction(action);

							invalidate();
						}
					}
				}
				return true;
			}

			lastTouchedStack = null;
			draggedCards.add(touchedCard);
			draggingMultiReplenish = false;

			touchedStack = getStackAt(x, y);
			// For ServesThree stacks the two cards beneath the top are added when present. For
			// example, on a five-card stack indices 4, 3 and 2 are dragged.
			if (touchedStack != null && touchedStack.hasConstraint(Constraint.Type.ServesThree)) {
				if (touchedStack.getCards().size() >= 2) draggedCards.add(touchedStack.getCards().get(touchedStack.getCards().size() - 2));
				if (touchedStack.getCards().size() >= 3) draggedCards.add(touchedStack.getCards().get(touchedStack.getCards().size() - 3));
				draggingMultiReplenish = true;
			}
			
			// Anchor for the vertical gesture handled in ACTION_MOVE.
			firstX = x;
			firstY = y;

		}
		else if (e.getAction() == MotionEvent.ACTION_UP) {
			// An up event with no drag in progress falls back to the default View handling.
			if (draggedCards == null || draggedCards.size() == 0) return super.onTouchEvent(e);

			Stack touchedStack = getStackAt(x, y);
			// Dropping outside every stack just empties the list; the cards were only hidden while
			// dragged, so onDraw shows them in place again.
			if (touchedStack == null) {
				draggedCards = new ArrayList<>();
				invalidate();
				return true;
			}

			Action action;
			// A single card becomes an Action. Several become a MultiAction counted from the first
			// card's stack, with the extra true argument when that stack has the ServesThree
			// constraint.
			if (draggedCards.size() == 1) {

				action = new Action(draggedCards.get(0), Storage.getInstance().game.getStackOf(draggedCards.get(0)), touchedStack);
			} else {

				Stack stack = Storage.getInstance().game.getStackOf(draggedCards.get(0));

				if (stack.hasConstraint(Constraint.Type.ServesThree)) {
					action = new MultiAction(draggedCards.size(), Storage.getInstance().game.getStackOf(draggedCards.get(0)), touchedStack, true);
				} else {

					action = new MultiAction(draggedCards.size(), Storage.getInstance().game.getStackOf(draggedCards.get(0)), touchedStack);
				}
			}
			// Invalid moves only cancel the drag. Valid ones run, then trigger auto moves, then a
			// win check.
			if (Storage.getInstance().game.isActionValid(action)) {
				Storage.getInstance().game.performAction(action);
                Storage.getInstance().game.performAutoMoves();
				invalidate();
				draggedCards = new ArrayList<>();

				if (checkIfWon() && listener != null) {
					listener.gameSavedAsWon(Storage.getInstance().getIdOfGame());
				}
			}
			else {
				draggedCards = new ArrayList<>();
				invalidate();
			}
		}
		else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			touchX = x;
			touchY = y;
			
			// Only when the finger has drifted less than half a card sideways. Moving up by more
			// than 20 px but less than a third of the card height adds the next card below, if the
			// game allows that many movable cards. Moving down by the same range drops the last
			// one. With cardHeight 150 the limit is 50, so a 30 px step adds a card but a 60 px
			// jump in one event adds none.
			if (!draggingMultiReplenish && Math.abs(touchX - firstX) < cardWidth/2) {
				int lowerLimit = 20;
				float upperLimit = cardHeight/3.0f;
				if (touchY < firstY && firstY - touchY > lowerLimit && firstY - touchY < upperLimit) {
					if (draggedCards.size() > 0) {
                        Stack stack = Storage.getInstance().game.getStackOf(draggedCards.get(0));
						int max = Storage.getInstance().game.numberOfMoveableCards(stack);
						if (max > draggedCards.size()) {
							// Picks the card directly beneath the dragged ones. For example, with
							// 6 cards and 2 dragged this is index 6 - 2 - 1 = 3, which assumes the
							// dragged cards are the stack's topmost.
							draggedCards.add(stack.getCards().get(stack.getCards().size() - draggedCards.size() -1));
							firstY = touchY;
						}
					}
				} else if (touchY> firstY && firstY - touchY < -lowerLimit && firstY - touchY > -upperLimit && draggedCards.size() > 1) {
					draggedCards.remove(draggedCards.size() - 1);
					firstY = touchY;
				}
			}
			
			// Redraw only while something is being dragged, so the dragged cards follow the
			// finger.
			if (draggedCards != null && draggedCards.size() > 0) invalidate();
		}
		else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled drag puts its cards back on their stack.
			draggedCards = new ArrayList<>();
			invalidate();
		}
		return true;
	}

	/**
	 * Scans stacks in HashMap order with inclusive edges, so where rectangles overlap, which stack
	 * is returned is not defined.
	 */
	private Stack getStackAt(float x, float y) {
		for (Map.Entry<Stack, DrawnStack> e : stacks.entrySet()) {
			DrawnStack s = e.getValue();
			Stack stack = e.getKey();
			
			// A Left-growing stack is stored with x at its right edge and width -cardWidth, so x
			// plus width gives the left edge (an Up-growing one likewise with y at its bottom edge
			// and height -cardHeight); after the flip the stored values stay normalized until
			// onDraw rewrites them.
			if (s.width < 0) {
				s.x += s.width;
				s.width *= -1;
			}


			if (s.height < 0) {
				s.y += s.height;
				s.height *= -1;
			}
			
			if (x >= s.x && y >= s.y && x <= s.x + s.width && y <= s.y + s.height) {
				return stack;
			}
		}

		return null;
	}

	/**
	 * Uses the screen positions recorded by the last onDraw and only top-card drawables, so it
	 * returns at most the top card of a stack.
	 */
	public Card getCardAt(float x, float y) {
		for (CardDrawable c : cards) {
			if (!c.isTopCard()) continue;
			if (x >= c.getScreenPositionX() && y >= c.getScreenPositionY() && x <= c.getScreenPositionX() + cardWidth && y <= c.getScreenPositionY() + cardHeight) {
				return c.getCard();
			}
		}
		return null;
	}

	/**
	 * Recomputed from the view size on every onDraw and 0 before the first draw.
	 */
	private float cardWidth, cardHeight;
	private Paint mCardPaint;
	private Paint mEmptyPaint;
	private TextPaint mStateTextPaint;
	private TextPaint mStateTextPaintStroke;
	private TextPaint mStackTextPaint;
	private TextPaint mTextPaint;


	/**
	 * Called at the start of every onDraw. When idle it takes the game's queued action and starts
	 * an animation. When the animation is over it finishes it, checks for a win, clears the queue,
	 * runs auto moves that may queue more, adjusts the speed and updates the game. A running
	 * animation is advanced each frame.
	 */
	void updateAnimation() {
		if (currentAnimation == null) {
			// get next animation:

			Action action = Storage.getInstance().game.getQueuedAction();
			if (action == null) {
				// nothing to do
				return;
			}

			if (action.getClass().equals(TalonAction.class)) {
				// A talon animation gets the per-card duration once per dealt card, for example
				// 500 ms × 3 cards = 1500 ms.
				currentAnimation = new AnimationTalon(this, (TalonAction)action, (int)animationSpeed * ((TalonAction)action).numberOfCards());
			} else {
				currentAnimation = new Animation(this, action, (int)animationSpeed);
			}
		} else if (currentAnimation.isOver()) {
			currentAnimation.finish();

			if (checkIfWon() && listener != null) {
				listener.gameSavedAsWon(Storage.getInstance().getIdOfGame());
			}

			currentAnimation = null;

			// The queue is cleared before auto moves run, so any action found by the check below
			// was queued by those moves.
			Storage.getInstance().game.resetQueuedAction();
			Storage.getInstance().game.performAutoMoves();

			if (Storage.getInstance().game.getQueuedAction() != null) {
				animationSpeed = animationSpeed * 0.9;
				if (animationSpeed < 10) animationSpeed = 10;
			} else animationSpeed = 500;

			Storage.getInstance().game.update();

			invalidate();
		}

		if (currentAnimation != null) {
			currentAnimation.update();
		}
	}

	private boolean checkIfWon() {
		return Storage.getInstance().checkIfWon(getContext());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The layout editor preview gets a game dealt from a fixed seed, so every preview shows
		// the same layout.
		if (isInEditMode() && Storage.getInstance().game == null) {
            try {
                Storage.getInstance().game = new BeleagueredCastle(new Random(12));
            } catch (Game.NotAllCardsDealtException e) {
                e.printStackTrace();
                return;
            }
            initCards();
		}

		if (Storage.getInstance().game != null) {
			updateAnimation();
			
			int paddingLeft = this.getPaddingLeft();
			int paddingTop = this.getPaddingTop();
			int paddingRight = this.getPaddingRight();
			int paddingBottom = this.getPaddingBottom();

			int contentWidth = getWidth() - paddingLeft - paddingRight;
			int contentHeight = getHeight() - paddingTop - paddingBottom;

			// Column width is the content width divided by the columns; a card is 80% of that with
			// a 2:3 ratio. For 1000×1200 content with 8 columns and 4 rows: stackWidth 125,
			// cardWidth 100, cardHeight 150, and 150 × 1.2 = 180 fits the 300-pixel row.
			float stackWidth = (float) contentWidth	/ Storage.getInstance().game.getLayout().getColumns();
			float stackHeightUpper = (int) (contentHeight / Storage.getInstance().game.getLayout().getRows());

			float factor = 2f/3f;
			cardWidth = 0.8f * stackWidth;
			cardHeight = cardWidth / factor;

			float stackHeight = cardHeight * 1.2f;
			
			// If the content is too short, size is taken from the row height instead. For 1000×600
			// content with 4 rows: 150 / 1.2 gives cardHeight 125, cardWidth 83.3 and stackWidth
			// 100.
			if (cardHeight*1.2f > stackHeightUpper) {
				cardHeight = stackHeightUpper / 1.2f;
				cardWidth = cardHeight * factor;
				stackWidth = cardWidth * 1.2f;
				stackHeight = cardHeight * 1.2f;
			}

			// Centres the columns horizontally by half the leftover width, e.g. (1000 - 8 × 100) /
			// 2 = 100. The compound assignment truncates to int.
			paddingLeft += (contentWidth - Storage.getInstance().game.getLayout().getColumns() * stackWidth) / 2f;
			// After this translate, drawing uses absoluteX/absoluteY, while the stored rectangles
			// and screen positions add the padding back to get view coordinates.
			canvas.translate(paddingLeft, paddingTop);

			// Flags are cleared each frame and set again only for cards in laid-out stacks.
			for (CardDrawable d : cards) {
				d.setTopCard(false);
			}

			// Bitmaps are rebuilt on the first frame and whenever the card width changes; card
			// height follows from the width.
			if (emptyStack == null || (int)cardWidth != emptyStack.getWidth()) {
				ensureEmptyStackBitmapExists();
			}


			mEmptyPaint.setTextSize(cardHeight / 3f);

			Layout layout = Storage.getInstance().game.getLayout();
			List<Layout.Position> positions = layout.getPositions();
			for (Layout.Position l : positions) {

				// The layout's left padding columns shift every stack right.
				int column = l.getXPosition() + layout.getPaddingColumnsLeft();
				int row = l.getYPosition();
				float absoluteX = stackWidth * column;
				float absoluteY = stackHeight * row;
				Stack stack = l.getStack();

				DrawnStack drawnStack = stacks.get(stack);
				drawnStack.x = paddingLeft + absoluteX;
				drawnStack.y = paddingTop + absoluteY;
				drawnStack.width = cardWidth;
				drawnStack.height = cardHeight;

				// Left and Up stacks are anchored at their far edge with a negative extent, so the
				// fan length added below grows them the right way.
				switch(stack.getDirection())
				{
					case Left:
						drawnStack.x += cardWidth;
						drawnStack.width = -cardWidth;
						break;
					case Up:
						drawnStack.y += cardHeight;
						drawnStack.height = -cardHeight;
						break;
				}
				
				List<Card> cards = stack.getCards();
				
				float offsetToUse = getOffsetToUse(contentWidth, contentHeight, absoluteX, absoluteY, stack, cards);

				drawEmptyStack(canvas, absoluteX, absoluteY, stack);

				// ShowAll stacks draw every card fanned in the stack's direction; other stacks
				// draw only their uppermost visible card.
				if (stack.getType() == Stack.Type.ShowAll) {
					canvas.save();

					float staffelungX, staffelungY;
					staffelungX = staffelungY = 0;
					canvas.translate(absoluteX, absoluteY);
					for (int i = 0; i < cards.size(); i++) {
						Card card = cards.get(i);

						boolean isDragged = draggedCards != null && draggedCards.contains(card);
						boolean isAnimated = currentAnimation != null && currentAnimation.animatesCard(card);

						CardDrawable drawable = cardMap.get(card);

						// Dragged or animated cards are skipped, but still get a position and top
						// flag so hit-testing stays consistent.
						if (!isDragged && !isAnimated) {
							drawable.draw(canvas);
						}
						drawable.setScreenPosition(absoluteX + staffelungX + paddingLeft, absoluteY + staffelungY + paddingTop);

						drawable.setTopCard(i == cards.size() - 1);
						
						switch(stack.getDirection())
						{
							case Down:
	                            staffelungY += offsetToUse;
	                            canvas.translate(0.0f, offsetToUse);
								break;
							case Up:
	                            staffelungY -= offsetToUse;
	                            canvas.translate(0.0f, -offsetToUse);
								break;
							case Left:
	                            staffelungX -= offsetToUse;
	                            canvas.translate(-offsetToUse,0.0f);
								break;
							case Right:
	                            staffelungX += offsetToUse;
	                            canvas.translate(offsetToUse,0.0f);
								break;
						}
					}
					canvas.restore();
					
					// The fan is added after every card, last included. For example, a Down stack
					// of 4 cards with offset 50 gets height 150 + 200 = 350.
					drawnStack.height += staffelungY;
					drawnStack.width += staffelungX;
				} else {
					canvas.save();

					canvas.translate(absoluteX, absoluteY);

					// Walks down from the top and draws the first card that is neither dragged nor
					// hidden, so lifting the top card shows the one beneath it.
					for (int i = cards.size() - 1; i >= 0; i -= 1) {
						Card card = cards.get(i);
						if (card != null) {
							CardDrawable drawable = cardMap.get(card);

							boolean isDragged = draggedCards != null && draggedCards.contains(card);
							boolean is_hidden = currentAnimation != null && currentAnimation.shouldHideCard(card);

							if (!isDragged && !is_hidden) {
								drawable.draw(canvas);
							}
							drawable.setScreenPosition(absoluteX + paddingLeft, absoluteY + paddingTop);

							if (i == cards.size() - 1) drawable.setTopCard(true);

							if (isDragged || is_hidden) continue;
							else break;
						}
					}
					
					canvas.restore();
				}
			}
			

			// The overlay helpers install the identity matrix and then translate by the view's
			// window position plus view-local coordinates.
			int[] mainOffset = new int[2];
			getLocationInWindow(mainOffset);
			drawDraggedCard(canvas, mainOffset);
			drawAnimatedCard(canvas, mainOffset);
			// Draws nothing itself; it stops or resumes the game timer on every frame.
			drawState(canvas);
		}
	}

	/**
	 * The background image is drawn at the stack origin on every frame, and cards cover it.
	 * Decoration marks appear only when the stack is empty.
	 */
	private void drawEmptyStack(Canvas canvas, float absoluteX, float absoluteY, Stack stack) {
		// empty stack bitmap
		if (stack.getName() == Stack.Name.Foundation) {
			canvas.drawBitmap(emptyFoundation, absoluteX, absoluteY, mEmptyPaint);
		} else {
			canvas.drawBitmap(emptyStack, absoluteX, absoluteY, mEmptyPaint);
		}
		
		// special markings
		mStackTextPaint.setTextSize(cardHeight  * 0.5f);
		EnumSet<Stack.Decoration> decorations = stack.getDecorations();
		if (decorations != null) {
			for (Stack.Decoration decoration : decorations) {
				switch (decoration) {
					case MarkIfReplenishLeft:
						if (stack.getTop() == null && Storage.getInstance().game.canReplenish()) {
							String mark = "\u21BB";
							mStackTextPaint.getTextBounds(mark, 0, 1, bounds);
							// The baseline sits half a glyph height below the card centre,
							// centring the mark vertically; bounds.height() / 2 is integer
							// division.
							canvas.drawText(mark, absoluteX + cardWidth / 2f, absoluteY + cardHeight/2f + bounds.height() / 2, mStackTextPaint);
						}
						break;
					case MarkIfNoReplenishesLeft:
						if (stack.getTop() == null && !Storage.getInstance().game.canReplenish()) {
							String mark = "X";
							mStackTextPaint.getTextBounds(mark, 0, 1, bounds);
							canvas.drawText(mark, absoluteX + cardWidth / 2f, absoluteY + cardHeight/2f + bounds.height() / 2, mStackTextPaint);
						}
						break;
					case KingsOnly:
						if (stack.getTop() == null) {
							String mark = "K";
							mStackTextPaint.getTextBounds(mark, 0, 1, bounds);
							canvas.drawText(mark, absoluteX + cardWidth / 2f, absoluteY + cardHeight/2f + bounds.height() / 2, mStackTextPaint);
						}
						break;
					case MarkIfEmpty:
						if (stack.getTop() == null) {
							String mark = "X";
							mStackTextPaint.getTextBounds(mark, 0, 1, bounds);
							canvas.drawText(mark, absoluteX + cardWidth / 2f, absoluteY + cardHeight/2f + bounds.height() / 2, mStackTextPaint);
						}
						break;
				}
			}
		}
	}

    /**
     * Starts at a third of the card height and shrinks so the fan fits the content area. Example
     * Down stack: contentHeight 1000, absoluteY 600, cardHeight 150 and 10 cards gives 600 + 500 +
     * 150 = 1250 > 1000, so the offset becomes (1000 - 600 - 150) / 10 = 25. Up stacks keep the
     * default.
     */
    private float getOffsetToUse(int contentWidth, int contentHeight, float absoluteX, float absoluteY, Stack stack, List<Card> cards) {
        float offsetToUse = cardHeight / 3f;
		switch(stack.getDirection())
		{
			case Left:
				if (absoluteX - cards.size() * offsetToUse < 0) {
					offsetToUse = (0 + absoluteX) / cards.size();
				}
				break;
			case Right:
				if (absoluteX + cards.size() * offsetToUse + cardWidth > contentWidth) {
					offsetToUse = (contentWidth - absoluteX - cardWidth) / cards.size();
				}
				break;
			
			case Down:
				if (absoluteY + cards.size() * offsetToUse + cardHeight > contentHeight) {
					offsetToUse = (contentHeight - absoluteY - cardHeight) / cards.size();
				}
				break;
		}
		return offsetToUse;
	}

	/**
	 * Formats the elapsed milliseconds as HH:MM:SS, subtracting whole hours and minutes. For
	 * example, 3,725,000 ms gives 01:02:05. The text is placed at the bottom right, inset by the
	 * text size.
	 */
	private void drawTimer(Canvas canvas) {
		canvas.save();
		
		canvas.setMatrix(mIdentity);
		long millis = Storage.getInstance().currentTime();
		String hms = String.format("%02d:%02d:%02d", 
				TimeUnit.MILLISECONDS.toHours(millis),
			    TimeUnit.MILLISECONDS.toMinutes(millis) - 
			    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
			    TimeUnit.MILLISECONDS.toSeconds(millis) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
		canvas.drawText(hms,  getWidth() - mTimePaint.measureText(hms) - mTimePaint.getTextSize(), getHeight() - mTimePaint.getTextSize(), mTimePaint);

		canvas.restore();
	}

	private void drawState(Canvas canvas) {
		boolean won = Storage.getInstance().game.hasWon();
		boolean over = Storage.getInstance().game.gameOver();

		if (over || won) {
			Storage.getInstance().stopTimer();
		} else {
			Storage.getInstance().resumeTimer();
		}
	}

	/**
	 * For talon animations, cards already dealt (indices below the current one) are drawn face up
	 * at their targets before the moving card is drawn.
	 */
	private void drawAnimatedCard(Canvas canvas, int[] mainOffset) {
		if (currentAnimation == null) return;

		if (currentAnimation.getClass().equals(AnimationTalon.class)) {
			AnimationTalon talon = (AnimationTalon)currentAnimation;
			int currentCard = talon.getCurrentCardIdx();
			for (int i = 0; i < currentCard; i++) {
				canvas.save();
				float staffelungX = talon.getTargetX(i);
				float staffelungY = talon.getTargetY(i);

				canvas.setMatrix(mIdentity);
				canvas.translate(mainOffset[0] + staffelungX, mainOffset[1] + staffelungY);


				Card card = talon.getCard(i);
				if (card != null) {

					CardDrawable cardDrawable = cardMap.get(card);
					cardDrawable.draw(canvas, true);
					canvas.restore();

				}
			}

			drawAnimationOfSimpleActions(canvas, mainOffset);

		} else {
			drawAnimationOfSimpleActions(canvas, mainOffset);
		}
	}

	/**
	 * Draws the animation's cards at its current position, fanned downward by a third of the card
	 * height. The invalidate keeps frames coming, and each frame drives updateAnimation.
	 */
	private void drawAnimationOfSimpleActions(Canvas canvas, int[] mainOffset) {
		canvas.save();
		float staffelungX = currentAnimation.getCurrentX();
		float staffelungY = currentAnimation.getCurrentY();

		canvas.setMatrix(mIdentity);
		canvas.translate(mainOffset[0] + staffelungX, mainOffset[1] + staffelungY);

		List<Card> cards = currentAnimation.getCards();
		for (int i = cards.size() - 1; i >= 0; i--) {
			Card card = cards.get(i);
			if (card != null) {
				CardDrawable cardDrawable = cardMap.get(card);
				cardDrawable.draw(canvas);
				canvas.translate(0, cardHeight / 3f);
			}
		}
		canvas.restore();

		invalidate();
	}

	/**
	 * The last dragged card is drawn centred on the finger and each earlier one a third of a card
	 * lower. Index 0, the touched card, therefore lands lowest and on top, like a downward fan.
	 */
	private void drawDraggedCard(Canvas canvas, int[] mainOffset) {
		if (draggedCards != null && draggedCards.size() > 0) {
			canvas.save();

			canvas.setMatrix(mIdentity);
			canvas.translate(mainOffset[0] + touchX - cardWidth / 2f, mainOffset[1] + touchY - cardHeight / 2f);

			for (int i = draggedCards.size() - 1; i >= 0; i--) {
				
				Card card = draggedCards.get(i);
				
				CardDrawable cardDrawable = cardMap.get(card);

				cardDrawable.draw(canvas);
				
				canvas.translate(0, cardHeight / 3f);
			}

			canvas.restore();
		}
	}

	/**
	 * Draws at the canvas origin, so callers translate first. It also carries the screen position
	 * and top flag that onDraw writes and getCardAt reads.
	 */
	public class CardDrawable extends Drawable {

		private final Card card;
		private float screenPositionX;
		private float screenPositionY;
		private boolean topCard;

		CardDrawable(Card card) {
			this.card = card;
		}

		@Override
		public void draw(Canvas canvas) {
			// By default the face follows the card's revealed state; talon animations pass true to
			// force it face up.
			draw(canvas, card.isRevealed());
		}

		public void draw(Canvas canvas, boolean asVisible) {
			// The bitmap is fetched at the current card size. When none is returned, a white
			// rectangle with the card's text, or XX when face down, is drawn instead.
			Bitmap bitmap = Storage.getInstance().getBitmapOf(getResources(), card,  (int) Table.this.cardWidth, (int) Table.this.cardHeight, asVisible);
			if (bitmap != null) {

				canvas.drawBitmap(bitmap, 0, 0, mCardPaint);

			} else {
				canvas.drawRect(0, 0, cardWidth, cardHeight, mCardPaint);
				canvas.drawText(asVisible ? card.toString() : "XX", 0, cardHeight / 2f, mTextPaint);
			}
		}

		public float getHeight() {
			return cardHeight;
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}

		public void setScreenPosition(float x, float y) {
			screenPositionX = x;
			screenPositionY = y;

		}
		
		public void setTopCard(boolean isTopCard) {
			topCard = isTopCard;
		}
		
		public boolean isTopCard() {
			return topCard;
		}

		public float getScreenPositionX() {
			return screenPositionX;
		}

		public float getScreenPositionY() {
			return screenPositionY;
		}
		
		public Card getCard() {return card;}
	}

	/**
	 * Receives Storage's id for the game; it can be called both after a valid drop and at the end
	 * of an animation.
	 */
	public interface Listener {
		void gameSavedAsWon(int gameid);
	}
}
