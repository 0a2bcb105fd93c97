/*
 * Creates one data-access object per table, each a small subclass of the table base that only
 * fixes its table name and default ORDER BY. Every getter returns a new instance, so callers share
 * no state. The subclasses are inner, non-static classes, so each one is tied to the
 * DataAccessFactory that made it and cannot be built without such an instance.
 */
package cn.telvebex.gamecommunity.db;

public class DataAccessFactory implements IDALFactory {

	@Override
	public AchievementDal getAchievementDal() {
		return new AchievementDal();
	}

	@Override
	public CategoryDal getCategoryDal() {
		return new CategoryDal();
	}

	@Override
	public GameDal getGameDal() {
		return new GameDal();
	}

	@Override
	public ListStatusDal getListStatusDal() {
		return new ListStatusDal();
	}

	@Override
	public ModuleDal getModuleDal() {
		return new ModuleDal();
	}

	@Override
	public MovementDal getMovementDal() {
		return new MovementDal();
	}

	@Override
	public PendingDataDal getPendingDataDal() {
		return new PendingDataDal();
	}

	@Override
	public ScoreDal getScoreDal() {
		return new ScoreDal();
	}

	@Override
	public UserAchievementDal getUserAchievementDal() {
		return new UserAchievementDal();
	}

	@Override
	public UserDal getUserDal() {
		return new UserDal();
	}
	
	@Override
	public UserGameDal getUserGameDal() {
		return new UserGameDal();
	}

	public class UserDal extends AbstractDataAccessBase {

		public UserDal() {
			// This two-argument constructor takes (tableName, sortOrder), so "_id" here becomes
			// the default ascending ORDER BY and the primary key stays "_id". The same holds for
			// every table below.
			super("User", "_id");
		}
	}
	
	public class UserGameDal extends AbstractDataAccessBase {

		public UserGameDal() {
			super("UserGame", "_id");
		}
	}

	public class GameDal extends AbstractDataAccessBase {

		public GameDal() {
			super("Game", "_id");
		}
	}

	public class CategoryDal extends AbstractDataAccessBase {

		public CategoryDal() {
			super("Category", "_id");
		}
	}

	public class ModuleDal extends AbstractDataAccessBase {

		public ModuleDal() {
			// The sort order is "_ID" here; SQLite matches column names without regard to case, so
			// this names the same column as "_id".
			super("Module", "_ID");
		}
	}

	public class PendingDataDal extends AbstractDataAccessBase {
		public PendingDataDal() {
			// PendingDataDal works on the table named "SavedData", not one named after the class.
			super("SavedData", "_id");
		}
	}

	public class MovementDal extends AbstractDataAccessBase {

		public MovementDal() {
			super("Movement", "_id");
		}
	}

	public class ScoreDal extends AbstractDataAccessBase {

		public ScoreDal() {
			super("Score", "_id");
		}
	}

	public class AchievementDal extends AbstractDataAccessBase {

		public AchievementDal() {
			super("Achievement", "_id");
		}
	}

	public class UserAchievementDal extends AbstractDataAccessBase {

		public UserAchievementDal() {
			super("UserAchievement", "_id");
		}
	}
	
	public class ListStatusDal extends AbstractDataAccessBase {

		public ListStatusDal() {
			super("ListStatus", "_id");
		}
	}
}
