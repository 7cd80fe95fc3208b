package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.util.MemFormat;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A Memory Usage Display
 */
public class MemoryUsageLabel extends JLabel {
  private static final int MEMORY_UPDATE_WAIT_MS = 1000;

  private static final float MEMORY_PRE_WARN_LEVEL = 0.50F;
  private static final float MEMORY_WARN_LEVEL = 0.85F;
  private static final Color MEMORY_WARN_COLOR = Color.red;
  private static final Color MEMORY_PRE_WARN_COLOR = Color.orange;

  private static final String PREF_SHOWN_BEFORE = "MUD.BalloonShownBefore";

  private static final MemFormat MEM_FORMAT = MemFormat.Base10;

  /** The serial version UID. */
  private static final long serialVersionUID = -2226173635366611057L;

  @NotNull
  private Color memoryWarnColor = MEMORY_WARN_COLOR;
  @NotNull
  private Color memoryPreWarnColor = MEMORY_PRE_WARN_COLOR;
  private final AtomicBoolean active = new AtomicBoolean(false);

  @NotNull
  private Timer updateTimer;

  /**
   * Construct a Memory Usage Display using the default update wait time.
   */
  public MemoryUsageLabel() {
    this(MEMORY_UPDATE_WAIT_MS);
  }

  /**
   * Construct a Memory Usage Display.
   *
   * @param memoryUpdateWaitMS the time to wait before updating the memory usage. In milliseconds.
   * @throws IllegalArgumentException if memoryUpdateWaitMS is 0 or negative
   */
  public MemoryUsageLabel(int memoryUpdateWaitMS) {
    setOpaque(true);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        System.gc();
      }
    });
    setToolTipText(formatMem(Runtime.getRuntime().maxMemory()));
    if (memoryUpdateWaitMS <= 0) {
      throw new IllegalArgumentException("memoryUpdateWaitMS has to be positive!");
    }

    updateTimer = new Timer(memoryUpdateWaitMS, ev -> updateMemoryDisplay());
    updateTimer.setRepeats(true);
  }

  @Override
  public void removeNotify() {
    active.set(false);
    updateTimer.stop();
    super.removeNotify();
  }

  @Override
  public void addNotify() {
    super.addNotify();
    active.set(true);
    updateTimer.start();
  }


  @NotNull
  public static String formatMem(long size) {
    return MEM_FORMAT.toString(size);
  }

  /**
   * Returns the memory warn color currently set.
   *
   * @return the currently set color.
   */
  @NotNull
  public Color getMemoryWarnColor() {
    return memoryWarnColor;
  }

  /**
   * Sets the new memory warn color.
   *
   * @param memoryWarnColor the new color to be used for low memory warn.
   */
  public void setMemoryWarnColor(@NotNull Color memoryWarnColor) {
    this.memoryWarnColor = memoryWarnColor;
  }

  /**
   * Returns the memory pre warn color currently set.
   *
   * @return the currently set color.
   */
  @NotNull
  public Color getMemoryPreWarnColor() {
    return memoryPreWarnColor;
  }

  /**
   * Sets the new memory pre warn color.
   *
   * @param memoryPreWarnColor the new color to be used for low memory pre warn.
   */
  public void setMemoryPreWarnColor(@NotNull Color memoryPreWarnColor) {
    this.memoryPreWarnColor = memoryPreWarnColor;
  }


  /**
   * Update the memory display and check for pre-warn level
   */
  private void updateMemoryDisplay() {
    Runtime runtime = Runtime.getRuntime();
    long allowedMem = runtime.maxMemory();
    long totalMem = runtime.totalMemory();
    long usedMem = totalMem - runtime.freeMemory();
    setText(formatMem(usedMem) + "/" + formatMem(totalMem));
    float scale = 255.01F;
    if (usedMem >= allowedMem * MEMORY_WARN_LEVEL) {
      float severity = ((float) usedMem / allowedMem - MEMORY_WARN_LEVEL) / (1f - MEMORY_WARN_LEVEL);
      float sev1 = 1 - severity;
      setBackground(new Color(
          (memoryPreWarnColor.getRed() * sev1 + memoryWarnColor.getRed() * severity) / scale,
          (memoryPreWarnColor.getGreen() * sev1 + memoryWarnColor.getGreen() * severity) / scale,
          (memoryPreWarnColor.getBlue() * sev1 + memoryWarnColor.getBlue() * severity) / scale
          ));
    } else if (usedMem >= allowedMem * MEMORY_PRE_WARN_LEVEL) {
      float severity = ((float) usedMem / allowedMem - MEMORY_PRE_WARN_LEVEL) / (MEMORY_WARN_LEVEL - MEMORY_PRE_WARN_LEVEL);
      float sev1 = 1 - severity;
      setBackground(null); // blend from the default, not from the last blend
      Color bg = getBackground();
      setBackground(new Color(
          (bg.getRed() * sev1 + memoryPreWarnColor.getRed() * severity) / scale,
          (bg.getGreen() * sev1 + memoryPreWarnColor.getGreen() * severity) / scale,
          (bg.getBlue() * sev1 + memoryPreWarnColor.getBlue() * severity) / scale
      ));
    } else {
      setBackground(null); // default
    }
  }
}
