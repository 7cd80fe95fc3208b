/*
 * Builds the main Swing window for a Brain Ball puzzle: a ball display on the left, a selectable
 * list of the applied operations on the right, and file, input, solve and memory controls. The
 * display and the list model are kept in step through a display listener: each new operation is
 * inserted into the list, and selecting a list row replays the operations up to that row onto the
 * display. Saving writes either the initial ball plus the whole list sequence, or only the current
 * ball, as UTF-8 text in .bb13 files. Solving searches with PreCalcSolver from the displayed ball
 * to a chosen target ball and loads the shortest result into the list.
 */
package de.torrino.brainball;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.util.FileTool;
import de.torrino.util.swing.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.filechooser.FileFilter;

public class BrainBallFrame extends JFrame {

  public static final String VERSION = "0.15.01";

  /**
   * Index 0 maps to the no-op sequence and every other index maps to the rotation with that index,
   * giving NUM_WEDGES entries.
   */
  private static final Indexable<BrainBall.Operation> OPERATION_NOP_AND_ROT = Indexable.viewByIndex(BrainBall.NUM_WEDGES,
      idx -> idx == 0 ? Sequence.NOP : BrainBall.Rotation.of(idx));
  /**
   * Twice as many start positions as OPERATION_NOP_AND_ROT. Indices below NUM_WEDGES reuse those
   * entries. Higher ones combine a turn-over with the entry at idx % NUM_WEDGES, so index
   * NUM_WEDGES + 3 yields a sequence of TURN_OVER and rotation 3.
   */
  private static final Indexable<BrainBall.Operation> MULTI_PREP = Indexable.viewByIndex(2 * BrainBall.NUM_WEDGES,
      idx -> idx >= BrainBall.NUM_WEDGES ? new Sequence(BrainBall.TURN_OVER, OPERATION_NOP_AND_ROT.get(idx % BrainBall.NUM_WEDGES))
          : OPERATION_NOP_AND_ROT.get(idx)).frozen();

  public static final String EXT_BB13 = ".bb13";
  /**
   * The extension is compared in lower case, so "Game.BB13" is accepted. Directories are always
   * accepted so the chooser can navigate into them.
   */
  public static final FileFilter BB13_FILTER = new FileFilter() {
    @Override
    public boolean accept(@NotNull File f) {
      return f.isDirectory() || f.getName().toLowerCase().endsWith(EXT_BB13);
    }

    @Override
    public @NotNull String getDescription() {
      return "BrainBall Storage (*" + EXT_BB13 + ")";
    }
  };

  @NotNull
  private final BrainBallDisplay brainBallDisplay;
  @NotNull
  private final JLabel ballInfo;
  @NotNull
  private final OperationListModel solutionListModel;
  /**
   * Null until the first save or load; JFileChooser then opens in its default directory.
   */
  private File lastDirectory = null;
  @NotNull
  private BrainBall solutionTarget;

  /**
   * A null ball is replaced by a new BrainBall before anything is built, so the display and list
   * model never see null.
   */
  public BrainBallFrame(@Nullable BrainBall brainBall) throws HeadlessException {
    super(String.format("Brain Ball (%s)", VERSION));
    if (brainBall == null) {
      brainBall = new BrainBall();
    }
    // Closing the window does nothing by itself; the listener below routes it through doExit(),
    // the same path as the Exit menu item.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doExit();
      }
    });
    setSize(2000, 1500);

    // left side
    brainBallDisplay = new BrainBallDisplay(brainBall);

    // right side:
    solutionListModel = new OperationListModel(brainBall, Collections.emptyList());

    /* ******************* *\
     *       Menu Bar      *
    \* ******************* */
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);
    JMenu fileMenu = new JMenu("File");
    menuBar.add(fileMenu);
    JMenuItem loadItem = new JMenuItem("Load...");
    JMenuItem saveItem = new JMenuItem("Save...");
    JMenuItem saveBallItem = new JMenuItem("Save Current Ball...");
    JMenuItem exitItem = new JMenuItem("Exit");
    fileMenu.add(loadItem);
    fileMenu.add(saveItem);
    fileMenu.add(saveBallItem);
    fileMenu.addSeparator();
    fileMenu.add(exitItem);
    loadItem.addActionListener(ev -> userLoad());
    // Saves the initial ball together with the full list sequence, whereas the next item saves
    // only the ball as currently displayed.
    saveItem.addActionListener(ev -> userSave(getBrainBallData()));
    saveBallItem.addActionListener(ev -> {
      BrainBallRO currentBall = brainBallDisplay.getBall();
      userSave(new BrainBallData(currentBall));
    });
    exitItem.addActionListener(ev -> doExit());


    Box buttonBox = Box.createHorizontalBox();

    JButton setupButton = new JButton("Input Ball");
    setupButton.addActionListener(ev -> ToolBox.showBallInputDialog(this, "Input Ball", brainBallDisplay::setBall));
    buttonBox.add(setupButton);

    JButton sequenceButton = new JButton("Input Sequence");
    // The dialog is modal, so getResult() is read only after the user closes it. A null result
    // leaves the ball unchanged.
    sequenceButton.addActionListener(ev -> {
      JFormattedTextField textField = new JFormattedTextField(BrainBallDisplay.SEQUENCE_FORMATTER);
      textField.setColumns(80);
      ToolBox.InputDialog dialog = new ToolBox.InputDialog(this, "Input Sequence", textField);
      dialog.setModal(true);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      Sequence seq = (Sequence)dialog.getResult();
      if (seq != null) {
        brainBallDisplay.apply(seq);
      }
    });
    buttonBox.add(sequenceButton);
    buttonBox.add(Box.createHorizontalStrut(8));

    buttonBox.add(ballInfo = new JLabel(brainBall.toString()));
    ballInfo.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Copies the current wedge codes as space-separated numbers, the same text codesString()
        // produces.
        copyToClipBoard(Types.join(" ", brainBallDisplay.getBall().codes().view(Integer::toString)));
      }
    });
    ballInfo.setToolTipText("Click to copy this ball setup.");
    buttonBox.add(Box.createHorizontalGlue());

    // memory usage with explicit GC on mouse click
    MemoryUsageLabel memUsage = new MemoryUsageLabel(3000);
    memUsage.setBorder(BorderFactory.createEtchedBorder());
    memUsage.setToolTipText("Click for garbage collection.");
    buttonBox.add(memUsage);

    JList<OperationListModel.OperationItem> solutionList = new JList<>(solutionListModel);
    // Row index i replays the first i + 1 list operations from the initial ball. The Math.min
    // keeps the end inside the model when the selection is beyond its current size.
    solutionList.addListSelectionListener(ev -> {
      int index = solutionList.getSelectedIndex();
      if (index >= 0) {
        brainBallDisplay.applyFromHistory(solutionListModel.toBasicSequence(0, Math.min(index+1, solutionListModel.getSize())));
      }
    });
    solutionList.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The default renderer returns itself as a label, so only the font needs changing. Marker
        // rows are bold italic, and other rows are reset to plain because the renderer is reused
        // for every row.
        DefaultListCellRenderer label = (DefaultListCellRenderer)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        OperationListModel.OperationItem item = (OperationListModel.OperationItem)value;
        if (item.isMarker()) {
          label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        } else {
          label.setFont(label.getFont().deriveFont(Font.PLAIN));
        }
        return label;
      }
    });
    JPanel right = new JPanel(new BorderLayout());
    JPanel listPanel = new JPanel(new BorderLayout());
    listPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Sequence"));
    listPanel.add(new JScrollPane(solutionList), BorderLayout.CENTER);
    Box listButtons = Box.createHorizontalBox();
    listPanel.add(listButtons, BorderLayout.NORTH);
    right.add(listPanel, BorderLayout.CENTER);
    {
      JButton optimizeButton = new JButton("Optimize");
      optimizeButton.addActionListener(ev -> {
        int newSize = solutionListModel.optimize();
        // optimize() returns the new list size. The last row is selected only when the list is not
        // empty, which also replays the optimized sequence onto the display.
        if (newSize > 0) {
          solutionList.setSelectedIndex(newSize - 1);
          solutionList.ensureIndexIsVisible(newSize - 1);
        }
      });
      JButton copyButton = new JButton("Copy");
      copyButton.addActionListener(ev -> {
        Sequence sequence = solutionListModel.toBasicSequence();
        copyToClipBoard(sequence.code());
      });
      listButtons.add(optimizeButton);
      listButtons.add(copyButton);
      listButtons.add(Box.createHorizontalGlue());
      int iconSize = 6 * SwingHelper.getUsefulFontSize();
      JButton solveButton = new JButton("Solve");
      solveButton.setToolTipText("Click to calculate a sequence of operations from the currently displayed ball to the desired target.");
      solutionTarget = new BrainBall();
      JButton targetButton = new JButton("Target", BrainBallDisplay.makeBrainBallIcon(solutionTarget, iconSize, iconSize, null));
      targetButton.setToolTipText("Click to change the solution target.");
      JCheckBox twoWayCheck = new JCheckBox("2 Way", true);
      twoWayCheck.setToolTipText("Try solving backward, too? Takes twice as much time, but might create shorter solution.");
      JCheckBox multiCheck = new JCheckBox("Multi", true);
      multiCheck.setToolTipText("<html>Try solving for multiple start positions?<br/>Takes 26 times as much time, but will probably create a shorter solution.");
      solveButton.addActionListener(ev -> {
        // The displayed ball is set again as the starting ball, and the first row is selected, so
        // the sequence stored below starts from this state.
        BrainBallRO unsolved = brainBallDisplay.getBall();
        brainBallDisplay.setBall(unsolved);
        solutionList.setSelectedIndex(0);
        solutionList.ensureIndexIsVisible(0);
        // With Multi, each of the 2 * NUM_WEDGES preparation moves is tried as a start. Otherwise
        // only the no-op is tried.
        Iterable<BrainBall.Operation> preparations = multiCheck.isSelected() ? MULTI_PREP : Countable.singleton(Sequence.NOP);
        Sequence sequence = null;
        for (BrainBall.Operation op : preparations) {
          {
            // Forward search: apply the preparation to a copy of the current ball, solve to the
            // target, then put the preparation in front. The first result always becomes the
            // candidate because sequence is still null.
            Sequence seqFwd = PreCalcSolver.INSTANCE.solveWide(unsolved.getCopy(op), solutionTarget).prepend(op).optimized();
            if (sequence == null || seqFwd.size() < sequence.size()) {
              sequence = seqFwd;
            }
            if (twoWayCheck.isSelected()) {
              // Backward search from the prepared target to the current ball. It runs from target
              // to ball, so it is stored in its anti() form when it is strictly shorter.
              Sequence seqBck = PreCalcSolver.INSTANCE.solveWide(solutionTarget.getCopy(op), unsolved).prepend(op).optimized();
              if (seqBck.size() < sequence.size()) {
                sequence = seqBck.anti();
              }
            }
          }
        }
        // The preparation list is never empty, so the loop has assigned a sequence at least once.
        assert sequence != null;
        solutionListModel.setSequence(unsolved, sequence);
      });
      // The icon is rebuilt from the new target so the button shows the ball that the next Solve
      // will aim for.
      targetButton.addActionListener(ev -> ToolBox.showBallInputDialog(this, "Input Desired Solution", bb -> {
        solutionTarget = bb;
        targetButton.setIcon(BrainBallDisplay.makeBrainBallIcon(solutionTarget, iconSize, iconSize, null));
      }));
      Box solveButtonBox = Box.createHorizontalBox();
      solveButtonBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Solving"));
      solveButtonBox.add(targetButton);
      solveButtonBox.add(Box.createHorizontalStrut(SwingHelper.getUsefulFontSize()));
      solveButtonBox.add(twoWayCheck);
      solveButtonBox.add(multiCheck);
      solveButtonBox.add(Box.createHorizontalGlue());
      solveButtonBox.add(solveButton);
      right.add(solveButtonBox, BorderLayout.SOUTH);
    }

    JPanel left = new JPanel(new BorderLayout());
    left.add(brainBallDisplay, BorderLayout.CENTER);
    JLabel infoLabel = new JLabel("<html>Click on inner ball to <i>twist</i>.<br/>Click on wedge to <i>rotate</i> it to the pole.<br/>" +
        "Click on background to <i>turn over</i>.<br/>" +
        "Double click on pole wedge to <i>reset</i>");
    int gap = SwingHelper.getUsefulFontSize();
    infoLabel.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
    left.add(infoLabel, BorderLayout.SOUTH);

    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
    split.setContinuousLayout(true);
    split.setDividerSize(SwingHelper.getUsefulFontSize());
    getContentPane().add(split, BorderLayout.CENTER);
    getContentPane().add(buttonBox, BorderLayout.SOUTH);

    brainBallDisplay.addListener(new BrainBallDisplay.Listener() {
      @Override
      public void resetBall(@NotNull BrainBall ball) {
        // A reset replaces the whole list with the no-op sequence for the new ball and selects its
        // first row.
        updateBallInfo();
        solutionListModel.setSequence(ball, Sequence.NOP);
        solutionList.setSelectedIndex(0);
        solutionList.ensureIndexIsVisible(0);
      }

      @Override
      public void addedOperation(@NotNull BrainBall.Operation operation) {
        updateBallInfo();
        {
          // A new operation goes right after the selected row, or after the last row when nothing
          // is selected. For example, with row 3 selected it is added at index 4. The returned
          // size is used to select and show the last row.
          int currentSelection = solutionList.getSelectedIndex();
          int index = currentSelection < 0 ? solutionListModel.getSize() - 1 : currentSelection;
          int newSize = solutionListModel.addOperation(index + 1, operation);
          solutionList.setSelectedIndex(newSize - 1);
          solutionList.ensureIndexIsVisible(newSize - 1);
        }
      }

      @Override
      public void reappliedOperation(@NotNull BrainBall.Operation operation) {
        updateBallInfo();
      }
    });

    // Each wheel notch moves the selection by one row, clamped to the list bounds. With row 5
    // selected in a 6-row list, +2 clicks gives row 5. Nothing happens while no row is selected.
    brainBallDisplay.addMouseWheelListener(ev -> {
      int selected = solutionList.getSelectedIndex();
      if (selected >= 0) {
        int clicks = ev.getWheelRotation();
        int newSelect = Math.min(solutionList.getModel().getSize() - 1, Math.max(0, selected + clicks));
        solutionList.setSelectedIndex(newSelect);
        solutionList.ensureIndexIsVisible(newSelect);
      }
    });

    SwingHelper.enableHiDpiSupport(this);
    // The divider fraction is applied later, presumably once the split pane has a real size;
    // setting a proportional location before layout has no size to work from.
    SwingHelper.invokeMuchLater(() -> split.setDividerLocation(0.6));
  }

  @Override
  public void addNotify() {
    // The graphics configuration is only reliable once the native peer exists, so the HiDPI setup
    // and UI refresh run here rather than in the constructor.
    super.addNotify();
    GraphicsConfiguration graphicsConfig = getGraphicsConfiguration();
    SwingHelper.setupDefaultHiDpi(graphicsConfig);
    SwingHelper.updateUI(this);

    Dimension size = getSize();
    Dimension screenSize = SwingHelper.getScreenViewport(graphicsConfig).getSize();
    // Only the dimensions that exceed the screen viewport are reduced. The initial 2000x1500 on a
    // 1920x1080 viewport becomes 1920x1080, and a smaller frame stays unchanged.
    if (size.width > screenSize.width || size.height > screenSize.height) {
      setSize(Math.min(size.width, screenSize.width), Math.min(size.height, screenSize.height));
    }
  }

  private void userSave(@NotNull BrainBallData data) {
    JFileChooser chooser = new JFileChooser(lastDirectory);
    chooser.setFileFilter(BB13_FILTER);
    if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      // A missing .bb13 suffix is appended, so "game" becomes "game.bb13". This happens before the
      // existence check, so the overwrite prompt refers to the real target file.
      if (!file.getName().toLowerCase().endsWith(EXT_BB13)) {
        file = new File(file.getParentFile(), file.getName() + EXT_BB13);
      }
      if (file.exists()) {
        // Any answer other than OK, including closing the dialog, aborts the save.
        if (JOptionPane.showConfirmDialog(this, String.format("File %s is allready existing! Overwrite?", file.getName()),
            "Overwrite Existing File?", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
          return;
        }
      }
      save(file, data);
    }
  }

  @NotNull
  private BrainBallData getBrainBallData() {
    return new BrainBallData(brainBallDisplay.getInitialBall(), solutionListModel.toBasicSequence());
  }

  private void save(@NotNull File file, @NotNull BrainBallData data) {
    // The directory is remembered before writing, so the next chooser opens there even if the
    // write fails. Failures are only shown in a dialog.
    lastDirectory = file.getParentFile();
    String content = data.toOutputText();
    try {
      FileTool.store(file, content.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "Saving failed: " + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  private void userLoad() {
    JFileChooser chooser = new JFileChooser(lastDirectory);
    chooser.setFileFilter(BB13_FILTER);
    // Directories can be selected as well as files, and the filter can be switched to all files.
    // The selection is passed to load() unchanged.
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    chooser.setAcceptAllFileFilterUsed(true);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      load(file);
    }
  }

  private void load(@NotNull File file) {
    try {
      // The ball is set first and the stored sequence is applied afterwards, so the display's
      // initial ball is the saved one and the list is rebuilt from the sequence. Read or parse
      // errors are reported in a dialog and leave the display as it was before the call.
      lastDirectory = file.getParentFile();
      byte[] content = FileTool.load(file);
      BrainBallData data = BrainBallData.fromOutputText(new String(content, StandardCharsets.UTF_8));
      brainBallDisplay.setBall(data.getBrainBall());
      brainBallDisplay.apply(data.getSequence());
    } catch (IOException | FormatException e) {
      JOptionPane.showMessageDialog(this, "Loading failed: " + e.getMessage(), "Load Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  private static void copyToClipBoard(@NotNull String text) {
    StringSelection selection = new StringSelection(text);
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // The selection serves as both the contents and the clipboard owner.
    clipboard.setContents(selection, selection);
  }

  private void updateBallInfo() {
    BrainBallRO ball = brainBallDisplay.getBall();
    ballInfo.setText(ball.toString());
  }

  public void doExit() {
    // Only disposes this frame. The process ends once no other windows or non-daemon threads
    // remain.
    dispose();
  }

  public static void main(@NotNull String[] args) {
    BrainBallFrame brainBallFrame = new BrainBallFrame(new BrainBall());
    brainBallFrame.setVisible(true);
    // The optional first argument is loaded after the frame is visible, so a load error dialog has
    // a visible parent.
    if (args.length > 0) {
      File file = new File(args[0]);
      brainBallFrame.load(file);
    }
  }


}
