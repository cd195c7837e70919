package com.ixneren.photosuite.games;

import static com.ixneren.TestUtil.png;
import static com.ixneren.TestUtil.send;

import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.photosuite.games.diffgame.DiffGameRepository;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

/**
 * A local catalog server for the game tests, as a rule started before each test and stopped after:
 * the remote config points the game catalogs at it (as a fetched config would), and the game
 * repositories start afresh, as in a new process.
 */
public class GameServer extends ExternalResource {
  private HttpServer server;
  private Object savedConfig;
  public String base;

  @Override
  protected void before() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    savedConfig = swap(RemoteConfigManager.class, null);
    RemoteConfigManager.getInstance().setDefaults(new String[] {
        "diffgame_json_filename", "diffgames.json", "diffgame_base_url", base,
        "quizzes_new_json_filename", "quizzes.json", "quizzes_base_url", base,
        "fb_quiz_activity", "quiz_activity"});
    restartRepositories();
  }

  /** Forgets the repositories, as a restart of the program would. */
  public static void restartRepositories() {
    swap(DiffGameRepository.class, null);
    swap(QuizRepository.class, null);
  }

  private static Object swap(Class<?> type, Object value) {
    try {
      Field field = type.getDeclaredField("instance");
      field.setAccessible(true);
      Object old = field.get(null);
      field.set(null, value);
      return old;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Two levels: l1 (priority 5, 200x120 images, differences d1 at 0.25/0.25 and d2 at 0.75/0.75,
   * 60 s) and l2 (priority 1, 160x160 images, d3 at the centre, 30 s).
   */
  public void serveDiffGames() {
    String catalog = "{\"diffGames\":["
        + "{\"levelId\":\"l1\",\"priority\":5,\"imageUrls\":[\"l1a.png\",\"l1b.png\"],"
        + "\"diffPoints\":[{\"x\":0.25,\"y\":0.25,\"id\":\"d1\"},{\"x\":0.75,\"y\":0.75,\"id\":\"d2\"}],\"availableTimeInSeconds\":60},"
        + "{\"levelId\":\"l2\",\"priority\":1,\"imageUrls\":[\"l2a.png\",\"l2b.png\"],"
        + "\"diffPoints\":[{\"x\":0.5,\"y\":0.5,\"id\":\"d3\"}],\"availableTimeInSeconds\":30}],\"_eof\":\"eof\"}";
    serve("diffgames.json", catalog);
    serve("l1a.png", png(200, 120, 0xffc04040));
    serve("l1b.png", png(200, 120, 0xffc04048));
    serve("l2a.png", png(160, 160, 0xff4040c0));
    serve("l2b.png", png(160, 160, 0xff4048c0));
  }

  /**
   * Quizzes q1 "Animals" (priority 2; Fox among Cat, Dog, Cow; then Duck among Owl, Hen), q2
   * "Fruit" (priority 1; Apple among Pear, Plum) and a quiz without questions; 120x90 images.
   */
  public void serveQuizzes() {
    String catalog = "{\"quizzes\":["
        + "{\"quizId\":\"q1\",\"priority\":2,\"title\":{\"en\":\"Animals\"},\"questions\":["
        + "{\"imageUrl\":\"q1/1.png\",\"wrongAnswers\":[\"Cat\",\"Dog\",\"Cow\"],\"correctAnswer\":{\"text\":\"Fox\",\"imageUrl\":\"q1/1a.png\"}},"
        + "{\"imageUrl\":\"q1/2.png\",\"wrongAnswers\":[\"Owl\",\"Hen\"],"
        + "\"correctAnswer\":{\"text\":\"Duck\",\"imageUrl\":\"q1/2a.png\",\"centerX\":0.3,\"centerY\":0.4,\"scale\":2,\"alpha\":0.5}}]},"
        + "{\"quizId\":\"q2\",\"priority\":1,\"title\":{\"en\":\"Fruit\"},\"questions\":["
        + "{\"imageUrl\":\"q2/1.png\",\"wrongAnswers\":[\"Pear\",\"Plum\"],\"correctAnswer\":{\"text\":\"Apple\",\"imageUrl\":\"q2/1a.png\"}}]},"
        + "{\"quizId\":\"empty\",\"priority\":9,\"title\":{\"en\":\"Nothing\"},\"questions\":[]}"
        + "],\"_eof\":\"eof\"}";
    serve("quizzes.json", catalog);
    int color = 0xff30a030;
    for (String image : new String[] {"q1/1", "q1/1a", "q1/2", "q1/2a", "q2/1", "q2/1a"}) {
      serve(image + ".png", png(120, 90, color += 0x101010));
    }
  }

  public void serve(String path, final byte[] body) {
    server.createContext("/" + path, exchange -> {
      send(exchange, body);
    });
  }

  public void serve(String path, String text) {
    serve(path, text.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  protected void after() {
    server.stop(0);
    swap(RemoteConfigManager.class, savedConfig);
    restartRepositories();
  }
}
