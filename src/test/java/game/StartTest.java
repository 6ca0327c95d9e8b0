package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import z.playw.AnimalCircus.Mid;

public class StartTest {

    @Test
    public void firstStartReachesTheMainMenuInTheChosenLanguage() throws Exception {
        GameRun.toMainMenu();
        assertEquals(0, Mid.languageIndex);
        assertEquals("PLAY", GameCanvas.textStrings[7]);
        assertEquals(1, GameCanvas.pageIndex);
        assertEquals(0, GameCanvas.panelGroup);
    }
}
